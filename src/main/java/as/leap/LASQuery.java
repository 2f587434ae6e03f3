package as.leap;

import android.text.TextUtils;

import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DiskCache;
import unnamed.JsonOptions;
import unnamed.JsonSerializer;
import unnamed.ObjectEncoder;

/**
 * As query class methods for querying the LASObjects.
 */
public class LASQuery<T extends LASObject> {
    /**
     * Top-level condition map: a field name maps to a plain value for equality or to a
     * FieldConditionMap of operators. Special keys such as "$or" and "$relatedTo" also live here.
     */
    private static final String TAG = LASQuery.class.getName();

    /**
     * Set cache policy for the query.
     * 	<ul>
     <li>{@link #IGNORE_CACHE} Query does not loading the cache or saving results to cache.</li>
     <li>{@link #CACHE_ONLY} Query only loads from the cache, ignoring the network.</li>
     <li>{@link #NETWORK_ONLY} Query does not query from the cache, but it will save results to the cache.</li>
     <li>{@link #CACHE_ELSE_NETWORK} Query first tries to load from the cache, but if that fails, it loads results from the network</li>
     <li>{@link #NETWORK_ELSE_CACHE} Query first tries to load from the network, but if that fails, it loads results from the cache.</li>
     <li>{@link #CACHE_THEN_NETWORK} Query first loads from the cache, then loads from the network.</li>
     * 	</ul>
     */
    public static enum CachePolicy {
        IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
    }

    /**
     * Top-level condition map: a field name maps to a plain value for equality or to a
     * FieldConditionMap of operators. Special keys such as "$or" and "$relatedTo" also live here.
     */
    static class WhereMap extends HashMap<String, Object> {
        private static final long serialVersionUID = 3869593792063392549L;
        public WhereMap() {
            super();
        }
    }

    /**
     * Operator map for one field, for example {"$gt": 18, "$lt": 65}. putCondition merges into it
     * only when the field already holds this type.
     */
    static class FieldConditionMap extends HashMap<String, Object> {
        private static final long serialVersionUID = 1335482851171864584L;
        public FieldConditionMap() {
            super();
        }
    }

    private DiskCache cache;

    private String className;

    private CachePolicy cachePolicy;
    /**
     * Set by beginNetworkRequest and cleared by onNetworkResult. While it is true, every mutator
     * throws through assertNotLoading.
     */
    private boolean loading;
    private long maxCacheAge;

    private WhereMap conditions;

    private String order;

    private List<String> includes;
    private List<String> selectedKeys;
    private boolean traceEnabled;
    private int limit;
    private int skip;

    private long startTime;
    private long stageOneTime;
    private long stageTwoTime;


    /**
     * Creates a query for the LASObject class with the given name.
     * @param className The class to query for.
     */
    public LASQuery(String className) {
        this.className = className;
        // -1 means no limit was set. buildParams sends only limits above zero, and putOrConditions
        // accepts a subquery only while its limit is still negative.
        this.limit = -1;
        this.skip = 0;
        this.cachePolicy = CachePolicy.IGNORE_CACHE;
        this.conditions = new WhereMap();
        this.includes = new ArrayList<String>();
        // Passed to the cache as the allowed age when reading. The default is the largest long.
        this.maxCacheAge = Long.MAX_VALUE;
        this.traceEnabled = false;
        // Every query instance opens its own DiskCache on the "QueryCache" subdirectory.
        this.cache = new DiskCache(LASConfig.getCacheSubDir("QueryCache"),
                2097152, 1000);
    }

    /**
     * Creates a query for a specified LASObject subclass.
     * @param type The class to query for.
     */
    public LASQuery(Class<T> type) {
        this(LASObject.getClassNameOf(type));
    }

    /**
     * Sets the policy to use for this query.
     * @param policy The policy to use.
     */
    public void setCachePolicy(CachePolicy policy) {
        assertNotLoading();
        this.cachePolicy = policy;
    }

    /**
     * Gets the cache policy for the query.
     * @see {@link #setCachePolicy(CachePolicy)}
     */
    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * Guards every mutator. Parameters must not change between beginNetworkRequest and
     * onNetworkResult, because they also form the cache key.
     */
    private void assertNotLoading() {
        if (loading) {
            throw new RuntimeException("This query has an outstanding network connection. You have to wait until it's done.");
        }
    }

    public static <T extends LASObject> LASQuery<T> getQuery(Class<T> type) {
        return new LASQuery<T>(type);
    }

    public static <T extends LASObject> LASQuery<T> getQuery(String className) {
        return new LASQuery<T>(className);
    }

    /**
     * Constructs a query that is the outcome of an operation between multiple subqueries.
     * 	Currently only supports OR.
     * @param queries The list of LASQuery to OR together. All of them must query the same class.
     * @return The combined query.
     */
    public static <T extends LASObject> LASQuery<T> or(List<LASQuery<T>> queries) {
        List<LASQuery<? extends T>> rawQueries = new ArrayList<LASQuery<? extends T>>();
        String className = null;
        Iterator<LASQuery<T>> qIter = queries.iterator();

        while (qIter.hasNext()) {
            LASQuery<T> query = qIter.next();

            // The first query fixes the class name. Any later query on a different class aborts
            // before anything is combined.
            if (className != null && !query.className.equals(className)) {
                throw new IllegalArgumentException("All of the queries in an or query must be on the same class ");
            }
            className = query.getClassName();
            // Only widens the element type; the object stays the same.
            @SuppressWarnings("unchecked")
            LASQuery<? extends T> rawQuery = (LASQuery<? extends T>)query;
            rawQueries.add(rawQuery);
        }

        // Checked after the loop, so an empty list arrives here with className still null.
        if (rawQueries.size() == 0) {
            throw new IllegalArgumentException("Can't take an or of an empty list of queries");
        }

        // The combined query holds every subquery's WhereMap under "$or". See putOrConditions for
        // which subqueries are refused.
        return new LASQuery<T>(className).putOrConditions(rawQueries);
    }

    WhereMap getConditions() {
        return conditions;
    }

    /**
     * @return The name of the LASObject class being queried.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Only get objects that are related to the given object under the given key.
     * @return This query object.
     */
    LASQuery<T> whereRelatedTo(LASObject object, String key) {
        assertNotLoading();

        // Stored under "$relatedTo", which getRelatedTo reads back with a cast. whereEqualTo must
        // not put another type under that key.
        conditions.put("$relatedTo",
                new RelatedToConstraint(key, object));
        return this;
    }


    /**
     * Restricts the fields of the returned objects to the given keys.
     * @param keys The keys to select.
     */
    public void selectKeys(Collection<String> keys) {
        assertNotLoading();
        // selectedKeys stays null until the first call, and null differs from empty.
        // getSelectedKeys returns null, and putOrConditions refuses any non-null list, even an
        // empty one. Keys are appended with duplicates kept.
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<String>();
        }
        selectedKeys.addAll(keys);
    }

    /**
     * Returns the list of keys the query is selecting.
     */
    public List<String> getSelectedKeys() {
        return selectedKeys == null ? null : Collections.unmodifiableList(selectedKeys);
    }


    /**
     * Must be paired with onNetworkResult. Until then the query rejects every change.
     */
    public void beginNetworkRequest() {
        startTime = System.nanoTime();
        loading = true;
    }

    public void markStageOne() {
        stageOneTime = System.nanoTime();
    }

    public void markStageTwo() {
        stageTwoTime = System.nanoTime();
    }

    public RelatedToConstraint getRelatedTo() {
        return (RelatedToConstraint) conditions.get("$relatedTo");
    }

    /**
     * The result is both the request parameters and, through createCacheEntry, the cache key.
     * Changing a parameter name here changes which cache entry a query maps to.
     */
    public JSONObject buildParams() throws JSONException {
        JSONObject json = new JSONObject();

        if (!conditions.isEmpty()) {
            json.put("where", JsonSerializer.encode(conditions, JsonOptions.getInstance()));
        }

        // The default -1 and a limit of 0 (accepted by setLimit) are both left out.
        if (limit > 0) {
            json.put("limit", limit);
        }

        if (skip > 0) {
            json.put("skip", skip);
        }

        if (!TextUtils.isEmpty(order)) {
            json.put("order", order);
        }

        if (!includes.isEmpty()) {
            json.put("include", LASUtils.joinCollection(includes));
        }

        if (selectedKeys != null && !selectedKeys.isEmpty()) {
            json.put("keys", LASUtils.joinCollection(selectedKeys));
        }

        if (traceEnabled){
            json.put("trace", "1");
        }

        return json;
    }

    public String loadCachedResult() {
        return readCachedData(this.getMaxCacheAge());
    }

    /**
     * A null mData is what hasCachedResult treats as no cached result.
     */
    private String readCachedData(long cacheAge) {

        LASLog.androidLogger.debug(LASQuery.class.getName(), "load form cache");

        ILASCache.Entry cacheEntry = createCacheEntry();
        ILASCache.Entry entry = this.cache.readEntry(cacheEntry, cacheAge);
        return entry.mData;
    }

    /**************************************Network Request Stuff************************************************/

    private ILASCache.Entry createCacheEntry() {
        try {
            // Entry identity combines the "QueryCommend" tag, version "2.0", the serialized
            // parameters and the current user's objectId. Cached results are therefore per user
            // and change whenever any parameter does.
            return ILASCache.Entry.createEntry("QueryCommend", "2.0",
                    buildParams().toString(), LASUser.currentUserObjectId());
        } catch (JSONException e) {
            // Rethrown unchecked so the cache methods need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public void onNetworkResult(JSONObject result){
        // Cleared even on a null result, so a failed request does not leave the query locked. Only
        // non-null results are cached.
        loading = false;
        if (result != null) {
            writeCache(result);
        }
    }

    void writeCache(JSONObject response) {
        // Every policy except IGNORE_CACHE writes, including CACHE_ONLY.
        if (getCachePolicy() != CachePolicy.IGNORE_CACHE) {
            ILASCache.Entry cacheEntry = createCacheEntry();
            cacheEntry.mData = response.toString();
            this.cache.write(cacheEntry);
        }
    }


    public boolean hasCachedResult() {
        return loadCachedResult() != null;
    }


    /**
     * Removes only the entry for the current parameters and user. Changing the conditions first
     * targets a different entry.
     */
    public void clearCachedResult() {
        ILASCache.Entry cacheEntry = createCacheEntry();
        cache.remove(cacheEntry);
    }

    public void clearAllCachedResults() {
        // Clears everything in this query's DiskCache, not just this query's entry.
        cache.clear();
    }

    /***************************************Condition Methods***************************************/

    /**
     * Constructs an object that is paired with a key only if something else is paired with that key.
     * @param key The key to check.
     * @param object The object that might be paired with the key.
     * @return This query object.
     */
    public LASQuery<T> whereEqualTo(String key, Object object) {
        // A plain value replaces any operator map on the key. A later operator call on the same
        // key replaces this value with a new FieldConditionMap.
        assertNotLoading();
        conditions.put(key, object);
        return this;
    }

    public LASQuery<T> whereExists(String key) {
        putCondition(key, "$exists", true);
        return this;
    }

    public LASQuery<T> whereDoesNotExist(String key) {
        putCondition(key, "$exists", false);
        return this;
    }



    /**
     * Constructs an object that is paired with a key only if something else is not paired with that key.
     * @param key The key to check.
     * @param object The object that might not be paired with the key.
     * @return This query object.
     */
    public LASQuery<T> whereNotEqualTo(String key, Object object) {
        putCondition(key, "$ne", object);
        return this;
    }


    /**
     * Adds a constraint to the query that requires a particular key's value to be less than the
     * provided value.
     * @param key The key to check.
     * @param object The value to compare.
     * @return This query object.
     */
    public LASQuery<T> whereLessThan(String key, Object object) {
        putCondition(key, "$lt", object);
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's value to be greater than the
     * provided value.
     * @param key The key to check.
     * @param object The value to compare.
     * @return This query object.
     */
    public LASQuery<T> whereGreaterThan(String key, Object object) {
        putCondition(key, "$gt", object);
        return this;
    }


    /**
     * Adds a constraint to the query that requires a particular key's value to be less than or equal to the
     * provided value.
     * @param key The key to check.
     * @param object The value to compare.
     * @return This query object.
     */
    public LASQuery<T> whereLessThanOrEqualTo(String key, Object object) {
        putCondition(key, "$lte", object);
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's value to be greater than or equal to the
     * provided value.
     * @param key The key to check.
     * @param object The value to compare.
     * @return This query object.
     */
    public LASQuery<T> whereGreaterThanOrEqualTo(String key, Object object) {
        putCondition(key, "$gte", object);
        return this;
    }


    /**
     * Adds a constraint for finding objects that contain the given key in an array of keys.
     * @param key The key that the value is stored in..
     * @param values The set of values to look for.
     * @return This query object.
     */
    public LASQuery<T> whereContainedIn(String key, Collection<?> values) {
        // Copied so that later changes to the caller's collection do not alter the condition. A
        // null collection throws.
        putCondition(key,"$in", new ArrayList<Object>(values));
        return this;
    }

    /**
     * Adds a constraint for finding objects that do not contain the given key in an array of keys.
     * @param key The key that the value is stored in..
     * @param values The set of values to avoid.
     * @return This query object.
     */
    public LASQuery<T> whereNotContainedIn(String key, Collection<?> values) {
        putCondition(key,"$nin", new ArrayList<Object>(values));
        return this;
    }


    /**
     * Adds a constraint to the query that requires a particular key's array value contains all of
     * the provided list of values.
     * @param key The key to check.
     * @param values The values to check for.
     * @return This query object.
     */
    public LASQuery<T> whereContainsAll(String key, Collection<?> values) {
        putCondition(key,"$all", new ArrayList<Object>(values));
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's string value contains the provided
     * contains string.
     * @param key The key to check.
     * @param contains The substring that the value must contain.
     * @return This query object.
     */
    public LASQuery<T> whereContains(String key, String contains) {
        whereMatches(key, "/.*" + Pattern.quote(contains)+".*/");
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's value to match the
     * given subquery.
     * @param key The key to be constrained.
     * @param subQuery The query to match
     * @return This query object, for easy chaining of calls.
     */
    public LASQuery<T> whereMatchesQuery(String key, LASQuery<?> subQuery) {
        putCondition(key, "$inQuery", subQuery);
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's value not to match the
     * given subquery.
     * @param key The key to be constrained.
     * @param subQuery The query that should not match.
     * @return This query object, for easy chaining of calls.
     */
    public LASQuery<T> whereDoesNotMatchQuery(String key, LASQuery<?> subQuery) {
        putCondition(key, "$notInQuery", subQuery);
        return this;
    }

    /**
     * @param key The key of the query
     * @param selectKey The key in the results to match against
     * @param query The subquery to run
     * @return This query object, for easy chaining of calls.
     */
    public LASQuery<T> whereMatchesKeyInQuery(String key, String selectKey, LASQuery<?> query) {
        // The subquery is stored as the object itself. The checked JSONException is rethrown
        // unchecked so the call can still chain.
        JSONObject querySelector = new JSONObject();
        try {
            querySelector.put("key", selectKey);
            querySelector.put("query", query);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        putCondition(key, "$select", querySelector);
        return this;
    }

    /**
     * This key's value does not match the result of  another LASQuery.
     * @param key The key of the query
     * @param selectKey The key in the results to match against
     * @param query The subquery to run
     * @return Returns the query, so you can chain this call.
     */
    public LASQuery<T> whereDoesNotMatchKeyInQuery(String key, String selectKey, LASQuery<?> query) {
        // Same shape as whereMatchesKeyInQuery, but stored under "$dontSelect".
        JSONObject querySelector = new JSONObject();
        try {
            querySelector.put("key", selectKey);
            querySelector.put("query", query);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        putCondition(key, "$dontSelect", querySelector);
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's string value matches the provided
     * regular expression pattern.
     * @param key The key to check.
     * @param pattern The regular expression, enclosed in slashes.
     * @return This query object.
     */
    public LASQuery<T> whereMatches(String key, String pattern) {
        validateRegex(pattern);
        putCondition(key, "$regular", pattern);
        return this;
    }

    /**
     * Adds a regular expression constraint for finding string values that match the provided
     * regular expression, with the given flags appended to the pattern.
     * @param key The key that the string to match is stored in.
     * @param pattern The pattern to check
     * @param flags The value of options.
     * @return Returns the query so you can chain this call.
     */
    public LASQuery<T> whereMatches(String key, String pattern, String flags) {
        validateRegex(pattern);
        // Without flags the plain pattern stays. With flags, the second put overwrites it: "/abc/"
        // and "i" give "/abc/i". Only the pattern before the flags is checked.
        putCondition(key, "$regular", pattern);
        if (!TextUtils.isEmpty(flags)) {
            putCondition(key, "$regular", pattern + flags);
        }
        return this;
    }

    /**
     * Requires a non-empty string that starts and ends with "/". The text between the slashes is
     * not compiled or checked.
     */
    private void validateRegex(String patternString){
        if (TextUtils.isEmpty(patternString)) {
            throw new IllegalArgumentException("Regex is illegal.");
        }

        if (!patternString.startsWith("/") || !patternString.endsWith("/")) {
            throw new IllegalArgumentException("Regex is illegal.");
        }
    }


    /**
     * Adds a constraint to the query that requires a particular key's string value starts with the provided
     * prefix string.
     *
     * @param key The key to check.
     * @param prefix The prefix that the value must start with.
     * @return This query object.
     */
    public LASQuery<T> whereStartsWith(String key, String prefix) {
        // For example, "ab" becomes "/^\Qab\E/".
        whereMatches(key, "/^" + Pattern.quote(prefix) + "/");
        return this;
    }

    /**
     * Adds a constraint to the query that requires a particular key's string value ends with the provided
     * suffix string.
     * @param key The key to check.
     * @param suffix The suffix that the value must end with.
     * @return This query object.
     */
    public LASQuery<T> whereEndsWith(String key, String suffix) {
        // For example, "ab" becomes "/\Qab\E$/".
        whereMatches(key, "/" + Pattern.quote(suffix) + "$/");
        return this;
    }

    /**************************************Where helpers*************************************************/

    private LASQuery<T> putOrConditions(List<LASQuery<? extends T>> subqueries) {
        assertNotLoading();
        List<WhereMap> where = new ArrayList<WhereMap>();
        // Subqueries may carry conditions only. Any set limit (even 0), a positive skip, an order,
        // an include, or a key selection (even an empty one) is refused.
        for (LASQuery<?> s : subqueries) {
            if (s.limit >= 0) {
                throw new IllegalArgumentException("Cannot have limits in sub queries of an 'OR' query");
            }
            if (s.skip > 0) {
                throw new IllegalArgumentException("Cannot have skips in sub queries of an 'OR' query");
            }
            if (s.order != null) {
                throw new IllegalArgumentException("Cannot have an order in sub queries of an 'OR' query");
            }
            if (!s.includes.isEmpty()) {
                throw new IllegalArgumentException("Cannot have an include in sub queries of an 'OR' query");
            }
            if (s.selectedKeys != null) {
                throw new IllegalArgumentException("Cannot have an selectKeys in sub queries of an 'OR' query");
            }

            where.add(s.getConditions());
        }
        // Each subquery's WhereMap is added by reference, so conditions added to a subquery
        // afterwards still appear in this OR.
        this.conditions.put("$or", where);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void putCondition(String key, String condition, Object value) {
        assertNotLoading();

        // Merges operators on the same field. whereGreaterThan("age", 18) followed by
        // whereLessThan("age", 65) gives {"age": {"$gt": 18, "$lt": 65}}. Repeating an operator
        // overwrites its value.
        FieldConditionMap fieldConditions = null;
        if (this.conditions.containsKey(key)) {
            Object fieldConditionsObject = this.conditions.get(key);
            // A plain equality value from whereEqualTo is not merged; it is replaced by the new
            // map.
            if (fieldConditionsObject instanceof FieldConditionMap) {
                fieldConditions = (FieldConditionMap)fieldConditionsObject;
            }
        }

        if (fieldConditions == null) {
            fieldConditions = new FieldConditionMap();
        }

        fieldConditions.put(condition, value);

        this.conditions.put(key, fieldConditions);
    }

    /**
     * Includes the objects referenced by the given key in the results.
     * @param name The key to include.
     */
    public void include(String name) {
        assertNotLoading();
        // Includes are deduplicated.
        if (!includes.contains(name))
            includes.add(name);
    }

    /**
     * Sorts the prev results of this query in ascending order by the given key.
     * @param key The key to order by.
     */
    public LASQuery<T> addAscendingOrder(String key) {
        assertNotLoading();

        // Keys accumulate in call order, joined by the COMMA separator. addAscendingOrder("a")
        // then addDescendingOrder("b") gives "a", the separator, then "-b".
        if (TextUtils.isEmpty(order)) {
            order = key;
        } else {
            order = order + LASUtils.Separator.COMMA.value()
                    + key;
        }
        return this;
    }

    /**
     * Sorts the prev results of this query in descending order by the given key.
     * @param key The key to order by.
     */
    public LASQuery<T> addDescendingOrder(String key) {
        assertNotLoading();
        if (TextUtils.isEmpty(order)) {
            order = "-" + key;
        } else {
            order = order + LASUtils.Separator.COMMA.value()
                    + "-" + key;
        }
        return this;
    }


    /**
     * Sorts the results of this query in ascending order by the given key. This will override all
     * other sort orders.
     * @param key The key to order by.
     */
    public LASQuery<T> orderByAscending(String key) {
        assertNotLoading();
        // Replaces the whole order string, dropping any keys added before.
        order = key;
        return this;
    }

    /**
     * Sorts the results of this query in descending order by the given key. This will override all
     * other sort orders.
     * @param key The key to order by.
     */
    public LASQuery<T> orderByDescending(String key) {
        assertNotLoading();
        order = "-" + key;
        return this;
    }


    /**
     * Sets the maximum age that a cached result can have to be used.
     * @param maxAgeInMilliseconds The maximum age to consider for a cached result.
     */
    public void setMaxCacheAge(long maxAgeInMilliseconds) {
        assertNotLoading();
        maxCacheAge = maxAgeInMilliseconds;
    }

    /**
     * Gets the maximum age that a cached result can have.
     */
    public long getMaxCacheAge() {
        return maxCacheAge;
    }

    /**************************************Geopoint Helpers**********************************************/


    /**
     * Adds a constraint ordering results by nearness to the given point.
     * @param key The key that holds the geo point.
     * @param point The reference point.
     * @return This query object.
     */
    public LASQuery<T> whereNear(String key, LASGeoPoint point) {
        putCondition(key, "$nearSphere", point);
        return this;
    }

    /**
     * Adds a constraint for points near the given point within the given distance in miles.
     * @param key The key that holds the geo point.
     * @param point The reference point.
     * @param mils The maximum distance in miles.
     * @return This query object.
     */
    public LASQuery<T> whereWithinMiles(String key, LASGeoPoint point, double mils) {
        // Miles are converted to kilometres (1.609344), then divided by the 6378.14 km earth
        // radius used here. For example, 10 miles is 16.09344 km, about 0.002523 radians.
        return whereWithinRadians(key, point, mils * 1.609344 / 6378.14);
    }


    /**
     * Adds a constraint for points near the given point within the given distance in kilometers.
     * @param key The key that holds the geo point.
     * @param point The reference point.
     * @param kms The maximum distance in kilometers.
     * @return This query object.
     */
    public LASQuery<T> whereWithinKilometers(String key, LASGeoPoint point, double kms) {
        // For example, 100 km is about 0.01568 radians.
        return whereWithinRadians(key, point, kms / 6378.14);
    }


    /**
     * Adds a constraint for points near the given point within the given distance in radians.
     * @param key The key that holds the geo point.
     * @param point The reference point.
     * @param radians The maximum distance in radians.
     * @return This query object.
     */
    public LASQuery<T> whereWithinRadians(String key, LASGeoPoint point, double radians) {
        // Both operators go into the same field map, so a previous whereNear on this key is
        // updated rather than duplicated.
        putCondition(key, "$nearSphere", point);
        putCondition(key, "$maxDistance", radians);
        return this;
    }

    /**
     * Adds a constraint for points near the given point within the given distance in meters.
     * @param key The key that holds the geo point.
     * @param point The reference point.
     * @param meter The maximum distance in meters.
     * @return This query object.
     */
    public LASQuery<T> whereWithinMeters(String key, LASGeoPoint point, double meter) {
        putCondition(key, "$nearSphere", point);
        // Same radius expressed in metres. For example, 1000 m is about 0.0001568 radians.
        putCondition(key, "$maxDistance", meter / 6378140);
        return this;
    }


    /**
     * Adds a constraint for points inside the box spanned by the two given corners.
     *
     * @param key The key that holds the geo point.
     * @param sw The south-west corner of the box.
     * @param ne The north-east corner of the box.
     * @return This query object.
     */
    public LASQuery<T> whereWithinGeoBox(String key, LASGeoPoint sw, LASGeoPoint ne) {
        // Stored south-west corner first, then north-east.
        List<LASGeoPoint> value = new ArrayList<LASGeoPoint>();
        value.add(sw);
        value.add(ne);

        Map<String, Object> box = new HashMap<String, Object>();
        box.put("$box", value);
        putCondition(key, "$geoWithin", box);
        return this;
    }


    /*************************************Paging Helpers*******************************************/

    /**
     * Sets the limit of the number of results to return.
     * @param newLimit The new limit to use.
     * @return This query object.
     */
    public LASQuery<T> setLimit(int newLimit) {
        assertNotLoading();
        // Accepts 0 to 1000 inclusive. 0 passes here, but buildParams does not send it.
        if (newLimit < 0 || newLimit > 1000) {
            throw new IllegalArgumentException("limit is out of range.");
        }
        limit = newLimit;
        return this;
    }


    /**
     * Gets the limit on the number of objects to return.
     */
    public int getLimit() {
        return limit;
    }


    /**
     * Sets the number of results to skip.
     * @param newSkip The new skip value to use.
     * @return This query object.
     */
    public LASQuery<T> setSkip(int newSkip) {
        assertNotLoading();
        // No range check here. Only values above zero reach the request.
        skip = newSkip;
        return this;
    }

    /**
     * Gets the number of objects to skip.
     * @see #setSkip(int)
     */
    public int getSkip() {
        return skip;
    }

    /********************************Sub Class**************************************************/

    public static class RelatedToConstraint {

        private String key;
        private LASObject object;

        public RelatedToConstraint(String key, LASObject object) {
            // Both fields are required, so getRelation and toJson use them without null checks.
            if (key == null || object == null) {
                throw new IllegalArgumentException("Arguments must not be null.");
            }
            this.key = key;
            this.object = object;
        }

        public LASRelation<LASObject> getRelation() {
            return object.getRelation(key);
        }

        public JSONObject toJson(ObjectEncoder encoder) {
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                json.put("object", encoder.encode(object));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return json;
        }
    }
}
