/*
 * LASObject keeps a client-side record of a named class as key-value fields and tracks local
 * changes as pending operations, so they can be sent to a server and reconciled with its reply.
 * Every setter goes through applyOperation. It updates the value held in each field's Outcome,
 * merges the change into a pending ResultStep kept in that same Outcome and in pendingOps, and
 * snapshots list or map values so refreshContainers can later spot in-place edits.
 * encodeOperations turns the pending operations into a request body and records them in savedOps.
 * When the reply arrives, applyServerData or mergeFromJson load the returned fields, and
 * resolveFields drops the operations that were sent and re-applies the rest. Static helpers build
 * batch save and delete requests, walk object graphs for saving or dirtiness, and keep a registry
 * from LASClassName annotation values to subclasses, which create uses to instantiate.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.exception.LASException;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Outcome;
import unnamed.ResultStep;
import unnamed.JsonDecoder;
import unnamed.JsonSerializer;
import unnamed.DirtyCheckVisitor;
import unnamed.SaveCollector;
import unnamed.ObjectEncoder;
import unnamed.AddOperation;
import unnamed.AddUniqueOperation;
import unnamed.DeleteOperation;
import unnamed.IncrementOperation;
import unnamed.CollectionValue;
import unnamed.SetOperation;
import unnamed.PointerEncoder;
import unnamed.JsonHashKey;

public class LASObject
  {
    /**
     * Returns the object's own field map, not a copy, so writes through it change values without
     * applyOperation, pendingOps or the container snapshots being updated.
     */
    public static Map getFields(LASObject object)
      {
        return object.fields;
      }

    /**
     * Public entry to the same save-graph walk as collectSavableObjects, but with caller-supplied
     * identity maps, so several walks can share one record of visited and new objects.
     */
    public static void collectSavableGraph(Object node, List encountered, List files,
                                           IdentityHashMap uniqEncountered, IdentityHashMap seenNew)
      {
        visitSavableGraph(node, encountered, files, uniqEncountered, seenNew);
      }

    /**
     * Builds a batch request that deletes every saved object of the collection.
     */
    public static JSONObject buildDeleteBatch(Collection<?> objects)
      {
        JSONObject batch = new JSONObject();
        JSONArray requests = new JSONArray();
        try {
            for (Object item : objects) {
                if (item instanceof LASObject) {
                    JSONObject request = new JSONObject();
                    LASObject object = (LASObject) item;
                    String className = object.getClassName();
                    // Non-LASObject items and objects without an objectId add no request, so an
                    // all-transient collection yields an empty requests array; for class Item and
                    // id abc the entry is DELETE /2.0/classes/Item/abc.
                    if (!TextUtils.isEmpty(object.getObjectId())) {
                        request.put("method", "DELETE");
                        request.put("path", "/2.0/classes/" + className + "/" + object.getObjectId());
                        requests.put(request);
                      }
                  }
              }
            batch.put("requests", requests);
          } catch (JSONException e) {
            // Any JSONException discards the whole batch: the caller gets null, never a partial
            // request list.
            LASLog.e(logTag, e);
            batch = null;
          }
        return batch;
      }

    /**
     * Builds a batch request that creates new objects and updates saved ones.
     */
    public static JSONObject buildSaveBatch(Collection<?> objects)
      {
        JSONObject batch = new JSONObject();
        JSONArray requests = new JSONArray();
        try {
            for (Object item : objects) {
                if (item instanceof LASObject) {
                    JSONObject request = new JSONObject();
                    LASObject object = (LASObject) item;
                    String className = object.getClassName();
                    // Transient objects (null or empty objectId) are created with POST on the
                    // class path; saved ones are updated with PUT on their own path.
                    if (TextUtils.isEmpty(object.getObjectId())) {
                        request.put("method", "POST");
                        request.put("path", "/2.0/classes/" + className);
                      } else {
                        request.put("method", "PUT");
                        request.put("path", "/2.0/classes/" + className + "/" + object.getObjectId());
                      }
                    // encodeOperations also clears and refills this object's savedOps, which
                    // resolveField later consults to tell sent operations from ones made
                    // afterwards.
                    request.put("body", object.encodeOperations(PointerEncoder.getInstance()));
                    requests.put(request);
                  }
              }
            batch.put("requests", requests);
          } catch (JSONException e) {
            LASLog.e(logTag, e);
            batch = null;
          }
        return batch;
      }

    boolean canBeSerialized()
      {
        // The Outcome starts as true and the method returns whatever the DirtyCheckVisitor,
        // configured by setIncludeRoot(false) and setTraverseObjects(true), leaves in it after
        // walking from this object.
        Outcome result = new Outcome();
        result.setResult(Boolean.valueOf(true));
        new DirtyCheckVisitor(this, result).setIncludeRoot(false).setTraverseObjects(true).traverse(this);
        return (Boolean) result.getResult();
      }

    public void validateACL() throws LASException
      {
        // Nothing is checked unless the ACL is loaded. An unresolved user is first bound to the
        // current LASUser, and a LASException with code -1 is thrown only if that still leaves it
        // unresolved.
        if (isDataAvailable(FIELD_ACL)) {
            LASACL acl = getACLInternal(false);
            if (acl != null && acl.hasUnresolvedUser()) {
                acl.resolveUser(LASUser.getCurrentUser());
                if (acl.hasUnresolvedUser()) {
                    throw new LASException(-1,
                            "ACL has an unresolved LASUser. Save or sign up before attempting to serialize the ACL.");
                  }
              }
          }
      }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    public void prepareForSave()
      {
      }

    /**
     * Each object's onAfterSave hook runs before the walk, then the whole list is walked as one
     * root, so a single pair of identity maps covers every object in it.
     */
    static <T extends LASObject> void collectSavableList(List<T> stack,
                                                         List<LASObject> encountered,
                                                         List<LASFile> files)
      {
        for (T object : stack) {
            object.onAfterSave();
          }
        collectSavableObjects(stack, encountered, files);
      }

    /**
     * Single-root form of collectSavableList: the hook runs first, then the walk.
     */
    static void collectSavableObject(LASObject stack,
                                     List<LASObject> encountered,
                                     final List<LASFile> files)
      {
        stack.onAfterSave();
        collectSavableObjects(stack, encountered, files);
      }

    /**
     * Fresh identity-keyed maps for each call, so objects are matched by reference rather than by
     * hashCode (which for saved objects depends only on class name and objectId), and nothing is
     * remembered between calls.
     */
    private static void collectSavableObjects(final Object stack,
                                              final List<LASObject> encountered,
                                              final List<LASFile> files)
      {
        IdentityHashMap<LASObject,LASObject> uncircular = new IdentityHashMap<LASObject,LASObject>();
        IdentityHashMap<LASObject,LASObject> seen = new IdentityHashMap<LASObject,LASObject>();
        visitSavableGraph(stack,encountered,files,uncircular,seen);
      }

    private static void visitSavableGraph(Object node,
                                          final List<LASObject> encountered,
                                          final List<LASFile> files,
                                          IdentityHashMap<LASObject,LASObject> uniqEncountered,
                                          IdentityHashMap<LASObject,LASObject> seenNew)
      {
        // Every save-graph walk in this class ends here, so the public and private entry points
        // fill encountered and files through the same SaveCollector.
        new SaveCollector(files,uniqEncountered,seenNew,encountered).setIncludeRoot(true).traverse(node);
      }



    public JSONObject encodeOperations(ObjectEncoder encoder)
      {
        // Runs first so lists or maps edited in place become pending SetOperations and are
        // included in the body.
        refreshContainers();
        JSONObject object = new JSONObject();
        // Cleared so that afterwards savedOps lists exactly the operations written into this body.
        savedOps.clear();
        try {
            for (Map.Entry<String, Outcome> entry : fields.entrySet()) {
                // Only fields with a pending operation, kept in the Outcome's error slot, are
                // encoded; unchanged fields are left out of the body.
                if (!entry.getValue().hasError()) {
                    continue;
                  }
                ResultStep result = entry.getValue().getError();
                // For a transient object, Add, AddUnique and Increment operations are sent as a
                // SetOperation carrying the operation's result, and the field's pending slot is
                // replaced to match. For the add kinds, a LinkedHashSet result is first copied
                // into an ArrayList in the same order.
                if (isTransient() && (result instanceof AddOperation
                    || result instanceof AddUniqueOperation
                    || result instanceof IncrementOperation)) {
                    Object leap = result.getResult();
                    if (!(result instanceof IncrementOperation)) {
                        if (leap instanceof LinkedHashSet) {
                            leap = new ArrayList((LinkedHashSet)leap);
                          }
                      }
                    result = new SetOperation(leap);
                    entry.getValue().setError(result);
                  }
                Object jsonElement = result.parseResponse(encoder);
                object.put(entry.getKey(), jsonElement);
                // Records the operation actually encoded, possibly the SetOperation just built, so
                // resolveField can drop it once the reply is applied.
                savedOps.put(entry.getKey(), result);
              }
          } catch (JSONException e) {
            LASLog.e(logTag, e);
            // On failure the method returns null, but savedOps may already hold entries for fields
            // encoded before the error.
            return null;
          }
        return object;
      }

    /**
     * Synchronized on the instance. It writes the full encodeAll snapshot under fileName in the
     * internal directory and returns the same JSON object that was written.
     */
    synchronized JSONObject saveJsonToFile(String fileName)
      {
        FileHandle dir = LASConfig.getInternalDir();
        JSONObject jsonObject = encodeAll(PointerEncoder.getInstance());
        FileHandle jsonFile = FileHandles.absolute(dir,fileName);
        jsonFile.tryWriteJSONObject(jsonObject);
        return jsonObject;
      }

    /**
     * Unlike encodeOperations, this writes every field's current value plus createdAt, updatedAt,
     * objectId and className, in the shape applyJsonFields reads back. Its refreshContainers call
     * can still add pending SetOperations for edited containers.
     */
    JSONObject encodeAll(ObjectEncoder encoder)
      {
        JSONObject json = new JSONObject();

        refreshContainers();

        try {
            for (Map.Entry<String, Outcome> entry : this.fields.entrySet())
                {
                    Object value = JsonSerializer.serialize(entry.getValue().getResult(), encoder);
                    json.put(entry.getKey(), value);
                  }

            // The three metadata keys are written only when set; className is always written.
            if (this.createdDate != null)
                json.put("createdAt",LASUtils.dateToString(getCreatedAt()));
            if (this.updatedDate != null) {
                json.put("updatedAt",LASUtils.dateToString(getUpdatedAt()));
              }
            if (this.objectId != null) {
                json.put("objectId", getObjectId());
              }
            json.put("className",getClassName());
          } catch (JSONException e) {
            LASLog.e(logTag, e);
            return null;
          }
        return json;
      }

    void applyJsonFields(JSONObject json,boolean isComplete)
      {
        // A complete payload marks the whole object as loaded; a partial one never clears an
        // earlier true.
        this.dataAvailable = (this.dataAvailable || isComplete);
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("objectId".equals(key)) {
                    // A local objectId wins: the payload's id is taken only when the object has
                    // none.
                    if (this.objectId == null) setObjectId(json.getString(key));
                    continue;
                  }
                if ("createdAt".equals(key)) {
                    String timestamp = json.getString(key);
                    if (timestamp != null) {
                        this.createdDate = LASUtils.stringToDate(timestamp);
                      }
                    continue;
                  }
                if ("updatedAt".equals(key)) {
                    String timestamp = json.getString(key);
                    if (timestamp != null) {
                        this.updatedDate = LASUtils.stringToDate(timestamp);
                      }
                    continue;
                  }
                if ("ACL".equals(key)) {
                    // The ACL is rebuilt with LASACL.createFromJson. Any existing Outcome is
                    // reused, so a pending ACL operation in it survives for resolveFields.
                    LASACL acl = LASACL.createFromJson(json.getJSONObject(key));
                    Outcome aclOutcome = this.fields.containsKey(key) ? this.fields.get(key) : new Outcome();
                    aclOutcome.setResult(acl);
                    this.fields.put(key, aclOutcome);
                    this.availableKeys.put(key, true);
                    continue;
                  }
                // className is fixed at construction, so it and __type are never stored as fields.
                if (("__type".equals(key)) || ("className".equals(key))) continue;
                Object decoded = JsonDecoder.decode(json.get(key));
                // If decoding yields an operation, only its result is stored, so loading server
                // data never adds pending operations here.
                Object value = (decoded instanceof ResultStep) ? ((ResultStep) decoded).getResult() :
                               decoded;
                Outcome outcome;
                // Reusing the Outcome keeps the field's pending operation; only its value is
                // replaced.
                if (this.fields.containsKey(key)) {
                    outcome = this.fields.get(key);
                  } else {
                  outcome = new Outcome();
                }
                outcome.setResult(value);
                this.fields.put(key, outcome);
                this.availableKeys.put(key, true);
              }
            // When a payload carries createdAt but no updatedAt has ever been set, updatedAt takes
            // the same time.
            if ((this.updatedDate == null)
                    && (this.createdDate != null)) {
                this.updatedDate = this.createdDate;
              }
            // Fresh snapshots for all container values, so values just loaded are not later
            // mistaken for local edits by refreshContainers.
            cacheAllContainers();
          } catch (JSONException e) {
            // Keys handled before the failing one stay applied, and the container snapshots are
            // not refreshed.
            LASLog.e(logTag, e);
          }
      }

    public boolean isDirty()
      {
        return isDirtyDeep(true);
      }

    public boolean isDirtyDeep(final boolean deepCheckChild)
      {
        // Runs first so an in-place list or map edit counts as a pending operation below.
        refreshContainers();
        // A transient object is always dirty. With deepCheckChild, the object is also dirty when
        // any LASObject reachable through its field values is dirty in its own right.
        return (this.dirty) || (isTransient()) || (hasPendingOps())
                || (deepCheckChild) && (hasDirtyChildren());
      }

    public boolean isDirty(String fieldName)
      {
        // Looks only at pendingOps and runs no container refresh, so an in-place edit not yet seen
        // by refreshContainers still returns false.
        return this.pendingOps.containsKey(fieldName);
      }

    public boolean containsKey(String fieldName)
      {
        return this.fields.containsKey(fieldName);
      }

    boolean hasPendingOps()
      {
        return !this.pendingOps.isEmpty();
      }

    public boolean isTransient()
      {
        return TextUtils.isEmpty(getObjectId());
      }


    public static void registerSubclass(Class<? extends LASObject> clazz)
      {
        // A class without the LASClassName annotation cannot be registered.
        String className = getClassNameOf(clazz);
        if (className == null) {
            throw new IllegalArgumentException("No LASClassName annotation provided on " + clazz);
          }
        // The no-arg constructor must exist and pass isAccessible, because create instantiates
        // registered classes through newInstance.
        if (clazz.getDeclaredConstructors().length > 0) {
            try {
                Constructor<?> defaultConstructor = clazz.getDeclaredConstructor();
                if (!isAccessible(defaultConstructor)) {
                    throw new IllegalArgumentException(
                            "Default constructor for " + clazz + " is not accessible.");
                  }
              } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("No default constructor provided for " + clazz);
              }
          }
        Class<? extends LASObject> oldClass = (Class<? extends LASObject>)subclassRegistry
                .get(className);
        // If the class already registered is clazz or one of its subclasses, the registration is
        // kept. For example, registering LASUser after a LASUser subclass leaves the subclass in
        // place.
        if ((oldClass != null) && (clazz.isAssignableFrom(oldClass))) {
            return;
          }
        subclassRegistry.put(className,clazz);

        // When a different class replaces an earlier one under the user, installation or passport
        // name, the matching current-object state in LASUser, LASInstallation or LASPassport is
        // reset.
        if ((oldClass != null) && (!clazz.equals(oldClass))) {
            if (className.equals(getClassNameOf(LASUser.class))) {
                LASUser.clearCurrentUser();
              } else if (className.equals(getClassNameOf(LASInstallation.class))) {
              LASInstallation.resetCurrentInstallation();
            }
            else if (className.equals(getClassNameOf(LASPassport.class))) {
              LASPassport.clearCurrentPassport();
            }
          }
      }

    private static boolean isAccessible(Member member)
      {
        // && binds tighter than ||: public members pass; otherwise the member must be declared in
        // package as.leap and be neither private nor protected.
        return (Modifier.isPublic(member.getModifiers()))
                || (member.getDeclaringClass().getPackage().getName().equals("as.leap"))
                && (!Modifier.isPrivate(member.getModifiers()))
                && (!Modifier.isProtected(member.getModifiers()));
      }

    static String getClassNameOf(Class<? extends LASObject> subclass)
      {
        // Results are cached per class. An unannotated class returns null and is not cached, so
        // its annotation lookup repeats on every call.
        String className = (String)classNameCache.get(subclass);
        if (className == null) {
            LASClassName name = (LASClassName)subclass.getAnnotation(LASClassName.class);
            if (name == null) {
                return null;
              }
            className = name.value();
            classNameCache.put(subclass,className);
          }
        return className;
      }

    private static boolean isBuiltinSubclass(Class<? extends LASObject> clazz)
      {
        // These types and their subclasses may be constructed without being registered.
        // LASCreative is registered by registerBuiltinClasses but is not in this list.
        return (LASUser.class.isAssignableFrom(clazz))
                || (LASInstallation.class.isAssignableFrom(clazz))
                || (LASRole.class.isAssignableFrom(clazz)) || (LASParam.class.isAssignableFrom(clazz))
                || (LASPassport.class.isAssignableFrom(clazz));
      }

    public static final String FIELD_OBJECT_ID = "objectId";
    public static final String FIELD_UPDATED_AT = "updatedAt";
    private static final String logTag = LASObject.class.getName();
    private static final String FIELD_ACL = "ACL";
    private Date createdDate;
    private Date updatedDate;
    private String objectId;
    /**
     * True once a key is set or loaded, false after a delete. requireData checks only for
     * presence, while has also checks the value.
     */
    private final Map<String, Boolean> availableKeys;
    /**
     * Each Outcome holds the field's current value (getResult) and its merged pending operation
     * (getError).
     */
    private final Map<String, Outcome> fields;
    private String className;
    /**
     * JsonHashKey snapshot of each list or map value as last set or loaded; refreshContainer
     * compares against it.
     */
    private final Map<String, JsonHashKey> containerCache;
    /**
     * Mirrors the pending operation of each field, for quick dirty checks and isDirty(fieldName).
     */
    private final Map<String, ResultStep> pendingOps;
    /**
     * Operations written by the last encodeOperations call; resolveField consumes each entry.
     */
    private final Map<String, ResultStep> savedOps;
    /**
     * Annotation lookups per class, shared across threads.
     */
    private static final Map<Class<? extends LASObject>, String> classNameCache = new ConcurrentHashMap<Class<? extends LASObject>, String>();

    /**
     * Class name to the subclass create should instantiate for it.
     */
    private static final Map<String, Class<? extends LASObject>> subclassRegistry = new ConcurrentHashMap<String, Class<? extends LASObject>>();
    /**
     * Keys that validateKeyWritable refuses for put, delete and the add or remove operations.
     */
    private static final List<String> reservedKeys = new ArrayList<String>(Arrays.asList(
            new String[] { "objectId", "createdAt", "updatedAt", "className" }));
    /**
     * Manual flag raised by setDirty and cleared by setSynced; it is independent of pending
     * operations.
     */
    private boolean dirty;
    /**
     * Whether the whole object is loaded. When false, reads of keys absent from availableKeys
     * throw.
     */
    private boolean dataAvailable;

    public void setDataAvailable(boolean available)
      {
        this.dataAvailable = available;
      }

    public LASObject()
      {
        // "_Automatic" is replaced in the next constructor by the annotation value of the runtime
        // class.
        this("_Automatic");
      }

    public LASObject(String theClassName)
      {
        if (TextUtils.isEmpty(theClassName)) {
            throw new IllegalArgumentException(
                    "You must specify a LAS class name when creating a new LASObject.");
          }
        if ("_Automatic".equals(theClassName)) {
            theClassName = getClassNameOf(getClass());
          }
        // A plain LASObject cannot be built for a class name registered to another class. Because
        // this is exactly LASObject, isInstance passes only when LASObject itself is registered
        // under that name; create builds the registered subclass instead.
        if ((getClass().equals(LASObject.class)) && (subclassRegistry.containsKey(theClassName))
                && (!subclassRegistry.get(theClassName).isInstance(this))) {
            throw new IllegalArgumentException("You must create this type of LASObject using "
                    + "LASObject.create() or the proper subclass.");
          }
        // A non-builtin subclass must be the exact class registered under its name, so an
        // unregistered subclass, or a parent of the registered class, is rejected.
        if ((!isBuiltinSubclass(getClass())) && (!getClass().equals(LASObject.class))
                && (!getClass().equals(subclassRegistry.get(theClassName)))) {
            throw new IllegalArgumentException(
                    "You must register this LASObject subclass before instantiating it.");
          }
        this.availableKeys = new HashMap<String, Boolean>();
        this.fields = new HashMap<String, Outcome>();
        this.className = theClassName;
        this.containerCache = new HashMap<String, JsonHashKey>();
        this.pendingOps = new HashMap<String, ResultStep>();
        this.savedOps = new HashMap<String, ResultStep>();
        // New objects count as fully loaded; createWithoutData turns this off for known ids.
        this.dataAvailable = true;

        // This must come after the maps exist, because setACL goes through applyOperation. It
        // calls the overridable shouldUseDefaultACL before subclass constructors run, and when a
        // default ACL exists the new object starts with a pending ACL operation.
        applyDefaultACL();
      }

    public String getClassName()
      {
        return this.className;
      }

    public Set<String> keySet()
      {
        // A read-only view of the live key set. Deleted keys stay in it, because delete only
        // applies an operation and never removes the entry.
        return Collections.unmodifiableSet(this.fields.keySet());
      }

    public void setACL(LASACL acl)
      {
        put("ACL",acl);
      }

    public void setObjectId(String newObjectId)
      {
        this.objectId = newObjectId;
      }

    public String getObjectId()
      {
        return this.objectId;
      }

    public Date getCreatedAt()
      {
        // Returns a copy, so callers cannot change the stored timestamp.
        return this.createdDate == null ? null : new Date(this.createdDate.getTime());
      }

    public Date getUpdatedAt()
      {
        return this.updatedDate == null ? null : new Date(this.updatedDate.getTime());
      }

    void validateKeyWritable(String key)
      {
        // Checks run in this order: null key, then read-only objects, then reserved keys.
        Validator.assertNotNull(key,"key");

        if ((this instanceof IObjectReadOnly)) {
            throw new IllegalArgumentException("object is readonly");
          }

        if (isReservedKey(key)) {
            throw new IllegalArgumentException(
                    "Protected field \"" + key + "\" could not be set or delete.");
          }
      }

    void applyOperation(String key, ResultStep op)
      {
        if (!this.fields.containsKey(key)) {
            this.fields.put(key,new Outcome());
          }
        Object old = this.fields.get(key).getResult();

        // The new value is the operation applied to the old one, which is null for a key seen for
        // the first time.
        Object newValue = op.processObject(old,this,key);
        this.fields.get(key).setResult(newValue);

        ResultStep prevOp = this.fields.get(key).getError();

        // The new operation is merged with the one already pending, so each field carries a single
        // pending operation.
        ResultStep pending = op.continueWith(prevOp);
        this.fields.get(key).setError(pending);
        // A pending delete marks the key unavailable; any other pending operation marks it
        // available.
        if ((pending instanceof DeleteOperation)) {
            this.availableKeys.put(key,false);
          } else {
          this.availableKeys.put(key,true);
        }

        this.pendingOps.put(key,pending);

        // The snapshot is refreshed after each change, so refreshContainer compares against the
        // value just set and does not re-apply it.
        cacheContainer(key,newValue);
      }

    public boolean isDataAvailable()
      {
        return this.dataAvailable;
      }

    private boolean isDataAvailable(String key)
      {
        // True if the whole object is loaded or the key was ever set, loaded or deleted.
        return isDataAvailable() || this.availableKeys.containsKey(key);
      }

    private void requireData(String key)
      {
        if (!isDataAvailable(key)) {
            throw new IllegalStateException(getClass().getSimpleName()
                    + " has no data for this key.  Call fetchInBackground() to get the data.");
          }
      }

    void applyDefaultACL()
      {
        // Applied only when the hook allows it and a default ACL is configured.
        if ((shouldUseDefaultACL()) && (LASACL.getDefaultACL() != null)) {
            setACL(LASACL.getDefaultACL());
          }
      }

    public LASACL getACL()
      {
        return getACLInternal(true);
      }

    private LASACL getACLInternal(boolean mutable)
      {
        Object acl = get(FIELD_ACL);
        if (acl == null) {
            return null;
          }
        if (!(acl instanceof LASACL)) {
            throw new RuntimeException("only ACLs can be stored in the ACL key");
          }
        // With mutable set, a shared ACL is copied and stored through setACL, which records a
        // pending ACL operation, so edits do not reach other holders of the shared instance.
        if ((mutable) && (((LASACL)acl).isShared())) {
            acl = ((LASACL)acl).copy();
            setACL((LASACL)acl);
          }
        return (LASACL)acl;
      }

    public static <T extends LASObject> T create(String className)
      {
        if (subclassRegistry.containsKey(className)) {
            try {
                // Instantiates the registered class through its no-arg constructor. Runtime
                // exceptions pass through unchanged, checked ones are wrapped, and unregistered
                // names fall back to a plain LASObject below.
                LASObject obj = (LASObject)subclassRegistry.get(className).newInstance();
                return (T)obj;
              } catch (Exception ex) {
                if ((ex instanceof RuntimeException)) {
                    throw ((RuntimeException)ex);
                  }
                throw new RuntimeException("Failed to create instance of subclass.",ex);
              }

          }
        return (T)new LASObject(className);
      }

    public static <T extends LASObject> T create(Class<T> subclass)
      {
        // An unannotated class gives a null class name here.
        return (T)create(getClassNameOf(subclass));
      }

    public static <T extends LASObject> T createWithoutData(String className, String objectId)
      {
        // A null objectId is rejected. A non-empty id marks the object unloaded, so get throws for
        // its keys until data is applied. An empty id leaves an ordinary transient object.
        Validator.assertNotNull(objectId,"ObjectId");

        LASObject object = create(className);
        // Construction must leave no pending operations, since a fetched object should start
        // clean.
        if (object.hasPendingOps()) {
            throw new IllegalArgumentException(
                    "A LASObject subclass default constructor must not make changes "
                            + "to the object that cause it to be dirty.");
          }

        object.setObjectId(objectId);
        if (!TextUtils.isEmpty(objectId)) {
            object.setDataAvailable(false);
          }
        return (T)object;
      }

    public static <T extends LASObject> T createWithoutData(Class<T> clazz, String objectId)
      {
        Validator.assertNotNull(clazz,"Class",false);

        return (T)createWithoutData(getClassNameOf(clazz),objectId);
      }

    public void put(String key, Object value)
      {
        validateKeyWritable(key);
        Validator.assertNotNull(key,"Key",false);
        Validator.assertNotNull(value,"Value",true);
        // The value's type must pass LASConfig.isValidValueType before it becomes a pending
        // SetOperation.
        if (!LASConfig.isValidValueType(value)) {
            throw new IllegalArgumentException(
                    "invalid type for value: " + value.getClass().toString());
          }
        applyOperation(key, new SetOperation(value));
      }

    void setRawValue(String key, Object value)
      {
        // Skips every key and type check, but still records a pending SetOperation for the key.
        applyOperation(key, new SetOperation(value));
      }

    public Object get(String key)
      {
        return getOrRequire(key, true);
      }

    Object getOrRequire(String key, boolean required)
      {
        // With required false, the availability check is skipped and unknown keys simply read as
        // null.
        if (required) {
            requireData(key);
          }
        return getLoaded(key);
      }

    Object getLoaded(String key)
      {
        if (!this.fields.containsKey(key)) {
            return null;
          }
        Object result = this.fields.get(key).getResult();
        // A shared ACL is replaced by a copy on read, which records a pending ACL operation. A
        // relation value gets this object and the key as its parent.
        if (((result instanceof LASACL)) && (key.equals("ACL"))) {
            LASACL acl = (LASACL)result;
            if (acl.isShared()) {
                setACL(acl.copy());
                result = getACL();
              }
          } else if ((result instanceof LASRelation)) {
            ((LASRelation)result).setParent(this, key);
          }
        return result;
      }

    public JSONObject getJSONObject(String key)
      {
        requireData(key);
        return getJsonObjectValue(key);
      }

    JSONObject getJsonObjectValue(String key)
      {
        if (!this.fields.containsKey(key)) {
            return null;
          }
        Object result = this.fields.get(key).getResult();
        // A Map value is converted to a JSONObject and stored back through setRawValue, which
        // records a pending SetOperation for the key. Any other non-JSONObject value returns null.
        if ((result instanceof Map)) {
            result = JsonSerializer.serialize(result,PointerEncoder.getInstance());
            setRawValue(key, result);
          }

        return (result instanceof JSONObject) ? (JSONObject)result : null;
      }

    public void delete(String key)
      {
        validateKeyWritable(key);
        // get enforces loaded data, and a missing or null value adds no delete operation.
        if (get(key) != null) {
            applyOperation(key, DeleteOperation.getInstance());
          }
      }

    public void clear()
      {
        // Iterating the key view is safe because delete never adds or removes entries for keys
        // already present in fields.
        for (String key : keySet())
          delete(key);
      }

    public boolean has(String key)
      {
        // False for unknown keys, for deleted keys, and for values placed only by getRelation,
        // which never writes availableKeys.
        return (this.fields.containsKey(key)) && (this.availableKeys.containsKey(key))
                && this.availableKeys.get(key).booleanValue();
      }

    public void add(String key, Object value)
      {
        // Wraps the value in a one-element list for addAll.
        addAll(key, Arrays.asList(new Object[] { value }));
      }

    public void addAll(String key, Collection<?> values)
      {
        validateKeyWritable(key);
        applyOperation(key, new AddOperation(values));
      }

    public void addUnique(String key, Object value)
      {
        addAllUnique(key, Arrays.asList(new Object[] { value }));
      }

    public void addAllUnique(String key, Collection<?> values)
      {
        validateKeyWritable(key);
        applyOperation(key, new AddUniqueOperation(values));
      }

    public void removeAll(String key, Collection<?> values)
      {
        validateKeyWritable(key);
        // Removal is recorded as a pending CollectionValue operation holding the values.
        applyOperation(key, new CollectionValue(values));
      }

    public void increment(String key)
      {
        // Increments by 1 through the Number form below.
        increment(key, Integer.valueOf(1));
      }

    public void increment(String key, Number amount)
      {
        // The amount is carried by an IncrementOperation. For transient objects, encodeOperations
        // later sends its result as a plain set.
        applyOperation(key, new IncrementOperation(amount));
      }

    public LASObject getLASObject(String key)
      {
        Object obj = get(key);
        return (obj instanceof LASObject) ? (LASObject)obj : null;
      }

    public LASFile getLASFile(String key)
      {
        Object obj = get(key);
        return ((obj instanceof LASFile)) ? (LASFile)obj : null;
      }

    public <T extends LASObject> LASRelation<T> getRelation(String key)
      {
        // An existing relation gets its parent reset. Otherwise a new relation goes into a new
        // Outcome, replacing any value and pending operation for the key, with no pendingOps or
        // availableKeys entry and no requireData check.
        if (this.fields.containsKey(key)) {
            Object object = this.fields.get(key).getResult();
            if ((object instanceof LASRelation)) {
                LASRelation<T> relation = (LASRelation)object;
                relation.setParent(this, key);
                return relation;
              }
          }

        LASRelation<T> relation = new LASRelation(this, key);
        Outcome holder = new Outcome();
        holder.setResult(relation);
        this.fields.put(key,holder);
        return relation;
      }

    public LASUser getLASUser(String key)
      {
        Object obj = get(key);
        return (obj instanceof LASUser) ? (LASUser)obj : null;
      }

    public boolean getBoolean(String key)
      {
        Object object = get(key);
        // Missing keys and non-Boolean values read as false.
        return (object instanceof Boolean) ? ((Boolean)object).booleanValue() : false;
      }

    public Date getDate(String key)
      {
        Object object = get(key);
        return (object instanceof Date) ? (Date)object : null;
      }

    public JSONArray getJSONArray(String key)
      {
        Object value = get(key);
        JSONArray array;
        if ((value instanceof JSONArray)) {
            array = (JSONArray)value;
          } else {
          // A List is serialized to a JSONArray and stored back through setRawValue, which records
          // a pending SetOperation; any other type returns null.
          if ((value instanceof List)) {
              array = (JSONArray)JsonSerializer.serialize(value,PointerEncoder.getInstance());
              setRawValue(key, array);
            } else {
            return null;
          }
        }

        return array;
      }

    public <T> List<T> getList(String key)
      {
        Object object = get(key);

        List<T> list = null;

        // A JSONArray is decoded into a List and stored back through setRawValue. A stored List is
        // returned as the same instance, not a copy.
        if ((object instanceof JSONArray)) {
            list = JsonDecoder.decode((JSONArray)object);
            setRawValue(key, list);
          } else if ((object instanceof List)) {
            list = (List)object;
          }
        return list;
      }


    public <V> Map<String, V> getMap(String key)
      {
        Object object = get(key);

        Map map;

        // Same conversion as getList: a JSONObject is decoded into a Map and stored back, a Map is
        // returned as stored, and anything else gives null.
        if ((object instanceof JSONObject)) {
            map = JsonDecoder.decode((JSONObject)object);
            setRawValue(key, map);
          } else {
          if ((object instanceof Map)) {
              map = (Map)object;
            } else {
            return null;
          }
        }

        return map;
      }

    public byte[] getBytes(String key)
      {
        Object object = get(key);
        return (object instanceof byte[]) ? (byte[])object : null;
      }

    public String getString(String key)
      {
        Object object = get(key);
        return (object instanceof String) ? (String)object : null;
      }

    public double getDouble(String key)
      {
        Number number = getNumber(key);
        // Missing or non-numeric values give 0.0.
        return number != null ? number.doubleValue() : 0.0;
      }

    public int getInt(String key)
      {
        Number number = getNumber(key);
        // Uses Number.intValue, so 2.9 gives 2 and a Long beyond int range is narrowed.
        return number != null ? number.intValue() : 0;
      }

    public long getLong(String key)
      {
        Number number = getNumber(key);
        return number != null ? number.longValue() : 0L;
      }

    public Number getNumber(String key)
      {
        Object object = get(key);
        return (object instanceof Number) ? (Number)object : null;
      }

    public LASGeoPoint getLASGeoPoint(String key)
      {
        Object object = get(key);
        return (object instanceof LASGeoPoint) ? (LASGeoPoint)object : null;
      }

    @Override
    public int hashCode()
      {
        // A transient object uses the identity hash. A saved one uses 31 * (31 + className hash) +
        // objectId hash, so instances with the same class and id hash alike, and an object's hash
        // changes once it receives an objectId.
        int hash = 1;
        if (TextUtils.isEmpty(this.objectId)) {
            hash = super.hashCode();
          } else {
          int result = 31 + (getClassName() == null ? 0 : getClassName().hashCode());
          hash = 31 * result + (this.objectId == null ? 0 : this.objectId.hashCode());
        }
        return hash;
      }

    static void registerBuiltinClasses()
      {
        // Each class needs a LASClassName annotation, or registerSubclass throws here.
        registerSubclass(LASUser.class);
        registerSubclass(LASRole.class);
        registerSubclass(LASInstallation.class);
        registerSubclass(LASParam.class);
        registerSubclass(LASPassport.class);
        registerSubclass(LASCreative.class);
      }

    boolean shouldUseDefaultACL()
      {
        // Hook called from the constructor, before subclass fields are initialised.
        return true;
      }

    List<String> getReservedKeys()
      {
        // Returns the shared static list itself, so changes to it affect isReservedKey for every
        // instance.
        return reservedKeys;
      }

    boolean isReservedKey(String key)
      {
        return reservedKeys.contains(key);
      }

    public void setDirty(boolean dirty)
      {
        // false is ignored; only setSynced(true) lowers the flag.
        if (dirty){
            this.dirty = true;
          }
      }

    public void setSynced(boolean synced)
      {
        // True: the object now matches the server, so the flag that setDirty raises is cleared.
        if (synced){
            this.dirty = false;
          }
      }

    private boolean hasDirtyChildren()
      {
        // Deep walk; the list only needs to be non-empty.
        return !getDirtyChildren(true).isEmpty();
      }

    private <T extends LASObject> List<LASObject> getDirtyChildren(boolean deep)
      {
        List<LASObject> dirtyChildren = new ArrayList<LASObject>();
        // The object itself is never added; only values reachable from its fields are examined.
        addDirtyChildren(this, dirtyChildren,deep);
        return dirtyChildren;
      }

    private static void addDirtyChildren(LASObject object, List<LASObject> dirtyChildren,
                                         boolean deep)
      {
        // Each field value starts its walk with a fresh visited map, so a LASObject reachable from
        // two fields can be examined twice.
        for (Map.Entry<String, Outcome> entry : object.fields.entrySet())
          addDirtyValue(entry.getValue().getResult(), dirtyChildren,deep);
      }

    private static void addDirtyValue(Object value, List<LASObject> dirtyChildren,boolean deep)
      {
        addDirtyValue(value, dirtyChildren, deep, new IdentityHashMap<LASObject,LASObject>());
      }

    private static void addDirtyValue(Object value, List<LASObject> dirtyChildren,boolean deep,
                                      IdentityHashMap<LASObject,LASObject> seen)
      {
        // Walks into lists, map values and the fields of clean LASObjects at any depth, visiting
        // each LASObject once. LASObjects that are dirty themselves are collected.
        if ((value instanceof List)) {
            for (Object o : (List)value)
              addDirtyValue(o, dirtyChildren,deep,seen);
          } else if ((value instanceof Map)) {
            for (Object o : ((Map)value).values())
              addDirtyValue(o, dirtyChildren,deep,seen);
          }
        else if ((value instanceof LASObject)) {
            LASObject child = (LASObject)value;
            // IdentityHashMap.put returns the earlier mapping, so a second visit stops here, which
            // keeps cycles from recursing forever.
            if (seen.put(child, child) != null)
              return;
            // isDirtyDeep(false) checks only the child's own flag, transience and pending
            // operations. Only clean children are descended into.
            if (child.isDirtyDeep(false))
              dirtyChildren.add(child);
            else
              for (Outcome o : child.fields.values())
                addDirtyValue(o.getResult(), dirtyChildren, deep, seen);
          }
      }

    public void applyServerData(JSONObject json)
      {
        // The "number" key is removed from the caller's JSON before it is applied as partial data.
        if (json.has("number"))
        {
          json.remove("number");
        }
        applyJsonFields(json,false);
        resolveFields();
      }

    public void replaceFromJson(JSONObject json)
      {
        // Full replacement: every field without a pending operation is dropped before the JSON is
        // loaded.
        mergeFromJson(json, true);
      }

    void resolveFields()
      {
        for (String field : this.fields.keySet())
          resolveField(field);
      }

    void resolveField(String field)
      {
        ResultStep pendingOp = this.fields.get(field).getError();
        // If the field's operation was in the last encoded body, it is treated as sent: the
        // pending slot and pendingOps entry are cleared. This holds even if further changes were
        // merged into it after encoding.
        if ((pendingOp != null) && (this.savedOps.containsKey(field))) {
            this.fields.get(field).setError(null);
            this.pendingOps.remove(field);
          } else if (pendingOp != null) {
          this.fields.get(field).setError(null);
          applyOperation(field, pendingOp);
        }
        // The savedOps entry is consumed either way, so a later reply cannot match it.
        this.savedOps.remove(field);
      }

    void discardPendingField(String field)
      {
        // Only the pending operation is dropped; the field keeps its current local value.
        Outcome outcome = this.fields.get(field);
        if (outcome != null && outcome.getError() != null) {
            outcome.setError(null);
            this.pendingOps.remove(field);
          }
      }

    private void cacheAllContainers()
      {
        // Adds or overwrites snapshots for container values only; stale entries for other values
        // stay until refreshContainer removes them.
        for (Map.Entry<String, Outcome> entry : this.fields.entrySet()) {
            Object object = entry.getValue().getResult();
            cacheContainer(entry.getKey(), object);
          }
      }

    private void refreshContainers()
      {
        for (Map.Entry<String, Outcome> entry : this.fields.entrySet()) {
            Object object = entry.getValue().getResult();
            refreshContainer(entry.getKey(), object);
          }
      }

    private void refreshContainer(String key, Object value)
      {
        if (LASConfig.isValidContainerType(value)) {
            JsonHashKey containerInCache = (JsonHashKey)this.containerCache.get(key);
            // Every container value is expected to have been snapshotted through applyOperation or
            // cacheAllContainers.
            if (containerInCache == null) {
                throw new RuntimeException(
                        getClass().getSimpleName() + " contains container item that isn't cached.");
              }
            JsonHashKey containerInMemory;
            try {
                containerInMemory = new JsonHashKey(value);
              } catch (JSONException e) {
                throw new RuntimeException(e);
              }

            // If the snapshots differ, the same value is re-applied as a SetOperation, which makes
            // the key pending and refreshes its snapshot.
            if (!containerInCache.equals(containerInMemory))
              applyOperation(key, new SetOperation(value));
          } else {
          // The value is no longer a container, so its stale snapshot is dropped.
          this.containerCache.remove(key);
        }
      }

    private void cacheContainer(String key, Object value)
      {
        JsonHashKey containerInCache;
        if (LASConfig.isValidContainerType(value)) {
            try {
                containerInCache = new JsonHashKey(value);
              } catch (JSONException e) {
                throw new RuntimeException(e);
              }
            this.containerCache.put(key, containerInCache);
          }
      }

    public void mergeFromJson(JSONObject json, boolean forceReplace)
      {
        // Fields with a pending operation are always kept, so resolveFields can re-apply them. For
        // example, with fields a (clean), b (pending) and c (clean) and a JSON holding a and d, a
        // partial merge drops only a, while forceReplace drops a and c.
        if (forceReplace) {
            Iterator<Map.Entry<String, Outcome>> iter = this.fields.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Outcome> entry = iter.next();
                Outcome o = entry.getValue();
                if (o.getError() == null)
                  iter.remove();
              }
          } else {
          Iterator<Map.Entry<String, Outcome>> iter = this.fields.entrySet().iterator();
          while (iter.hasNext()) {
              Map.Entry<String, Outcome> entry = iter.next();
              Outcome o = entry.getValue();
              if ((json.has(entry.getKey())) &&
                      (o.getError() == null))
                iter.remove();
            }
        }
        // forceReplace doubles as the completeness flag, so only a full replacement marks the
        // whole object as loaded.
        applyJsonFields(json,forceReplace);
        resolveFields();
      }

    /**
     * Hook run on each root by collectSavableList and collectSavableObject before their graph
     * walk; empty here.
     */
    public void onAfterSave()
      {
      }


  }
