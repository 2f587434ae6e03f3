package as.leap;

import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;

import unnamed.ApiRequest;
import unnamed.FirstResultCallback;
import unnamed.QueryRequest;

/**
 * LASQuery execution service. This can be used to execute the 
 * specified query asynchronously, and find objects that fulfill the expected conditions. 
 *
 */
public final class LASQueryManager {


    /**
     * Prevents object construction.
     */
    private LASQueryManager(){}

    /**
     * Counts asynchronously the number of objects that match the query.
     *
     @param query The query to run.
     @param callback The callback to run when the operation completes.
     @see #getInBackground(Class, String, GetCallback)
     @see #getFirstInBackground(LASQuery, GetCallback)
     @see #findAllInBackground(LASQuery, FindCallback)
     @see #countInBackground(LASQuery, CountCallback)
     */
    public static <T extends LASObject> void countInBackground(LASQuery<T> query, CountCallback callback) {
        // Counting uses the COUNT request type on the same query parameters.
        new QueryRequest<T>(ApiRequest.RequestType.COUNT, query).execute(callback);
    }


    /**
     * Finds asynchronously, the first object that match the query.
     * @param query The query to run.
     * @param callback The callback to run when the operation completes.
     *
     @see #getInBackground(Class, String, GetCallback)
     @see #getFirstInBackground(LASQuery, GetCallback)
     @see #findAllInBackground(LASQuery, FindCallback)
     @see #countInBackground(LASQuery, CountCallback)
     */
    public static <T extends LASObject> void getFirstInBackground(LASQuery<T> query,
                                                                  GetCallback<T> callback) {
        // Changes the caller's query: its limit stays 1 afterwards. Throws if the query is still
        // loading.
        query.setLimit(1);
        // FirstResultCallback adapts the single-object GetCallback to the list-based find.
        findAllInBackground(query, new FirstResultCallback<T>(callback));
    }

    /**
     * Finds asynchronously, the objects that match the query.
     * @param query The query to run.
     * @param callback The callback to run when the operation completes.
     @see #getInBackground(Class, String, GetCallback)
     @see #getFirstInBackground(LASQuery, GetCallback)
     @see #findAllInBackground(LASQuery, FindCallback)
     @see #countInBackground(LASQuery, CountCallback)
     */
    public static <T extends LASObject> void findAllInBackground(LASQuery<T> query,
                                                                 FindCallback<T> callback) {
        new QueryRequest<T>(ApiRequest.RequestType.QUERY, query).execute(callback);
    }




    /**
     * Retrieves a particular object by id, asynchronously.
     * @param objectClass The LASObject subclass type to retrieve.
     * @param objectId The objectId to retrieve.
     * @param callback The callback to run when the operation completes.
     @see #getInBackground(Class, String, GetCallback)
     @see #getFirstInBackground(LASQuery, GetCallback)
     @see #findAllInBackground(LASQuery, FindCallback)
     @see #countInBackground(LASQuery, CountCallback)
     */
    public static <T extends LASObject> void getInBackground(Class<T> objectClass,
                                                             String objectId,
                                                             GetCallback<T> callback) {
        // A fresh query, so only the objectId condition and limit 1 apply.
        LASQuery<T> query = LASQuery.getQuery(objectClass);
        query.whereEqualTo("objectId", objectId);
        getFirstInBackground(query, callback);
    }

    /**
     * Retrieves a particular object by id, asynchronously.
     * @param query The query to run.
     * @param objectId The objectId to retrieve.
     * @param callback The callback to run when the operation completes.
     */
    public static <T extends LASObject> void getInBackground(LASQuery<T> query,
                                                             String objectId,
                                                             GetCallback<T> callback) {
        // Adds to the caller's query. An earlier objectId condition is replaced, while other
        // conditions remain and narrow the match.
        query.whereEqualTo("objectId", objectId);
        getFirstInBackground(query, callback);
    }

    /**
     * Retrieves a particular object by id, asynchronously.
     * @param objectClass The name of the LASObject class to retrieve.
     * @param objectId The objectId to retrieve.
     * @param callback The callback to run when the operation completes.
     */
    public static <T extends LASObject> void getInBackground(String objectClass,
                                                             String objectId,
                                                             GetCallback<T> callback) {
        LASQuery<T> query = LASQuery.getQuery(objectClass);
        query.whereEqualTo("objectId", objectId);
        getFirstInBackground(query, callback);
    }


}
