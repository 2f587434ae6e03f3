/*
 * Saves run as a chain of asynchronous callbacks. The files found in the object graph are uploaded
 * one at a time. The dirty objects are then saved in rounds, and each round is split into requests
 * of at most 50. Only after that is the top object saved, with the request the factory builds. An
 * error at any step goes straight to the caller's callback, and no later step starts. Fetch and
 * delete each send a single ObjectRequest. Each save works on its own lists and set, so calls
 * share no state.
 */
package as.leap;

import as.leap.callback.DeleteCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import unnamed.ApiRequest;
import unnamed.ObjectRequest;
import unnamed.SaveOperationFactory;

/**
 * Saves, fetches and deletes LASObjects in the background. A save first uploads the unsaved files
 * the object holds, then saves its dirty child objects in batches, and then the object itself.
 */
public final class LASDataManager {

    /**
     * Builds the request that saves one object.
     */
    public interface RequestFactory<T extends LASObject> {
        /**
         * Called once per save, after every file and child object has been saved without error.
         */
        ApiRequest create(T object);
    }

    /**
     * Upper bound on objects per save request; a round of 120 objects goes out as requests of 50,
     * 50 and 20.
     */
    private static final int BATCH_SIZE = 50;

    private LASDataManager() {
    }

    public static <T extends LASObject> void saveInBackground(T object) {
        saveInBackground(object, null);
    }

    public static <T extends LASObject> void saveInBackground(T object, SaveCallback callback) {
        // The final request for the object is built by a SaveOperationFactory.
        saveInBackground(object, callback, new SaveOperationFactory());
    }

    public static <T extends LASObject> void saveInBackground(final T object, final SaveCallback callback,
                                                              final RequestFactory<T> factory) {
        List<LASObject> dirty = new ArrayList<LASObject>();
        List<LASFile> files = new ArrayList<LASFile>();
        // Fills dirty with the objects to save and files with the files to upload, both taken from
        // the object's graph.
        LASObject.collectSavableObject(object, dirty, files);
        // An identity set holds each instance once, even if it was collected twice, and keeps
        // distinct instances that are equal() apart, so all of them are saved.
        final Set<LASObject> children = Collections.newSetFromMap(new IdentityHashMap<LASObject, Boolean>());
        children.addAll(dirty);
        // The top object is left out of the batches because the factory's request saves it on its
        // own, after its children.
        children.remove(object);
        // Starting at index 0, the files upload strictly one after another.
        saveFiles(files, 0, new SaveCallback() {
            @Override
            public void done(LASException e) {
                if (e != null) {
                    // A failed upload ends the save; neither the children nor the object itself
                    // are sent.
                    deliver(callback, e);
                    return;
                }
                saveRounds(children, new SaveCallback() {
                    @Override
                    public void done(LASException e) {
                        if (e != null) {
                            deliver(callback, e);
                        } else {
                            // The caller's callback is passed straight to this request, so it
                            // hears the outcome of the final save.
                            factory.create(object).execute(callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * The name LASUserManager calls saveInBackground by.
     */
    public static <T extends LASObject> void saveObjectInBackground(T object, SaveCallback callback,
                                                                    RequestFactory<T> factory) {
        saveInBackground(object, callback, factory);
    }

    /**
     * Saves the objects of the list and the dirty objects they hold, each once, in rounds of batches of 50.
     */
    public static <T extends LASObject> void saveAllInBackground(List<T> objects, final SaveCallback callback) {
        List<LASObject> dirty = new ArrayList<LASObject>();
        List<LASFile> files = new ArrayList<LASFile>();
        // Unlike the single-object save, every listed object stays in the set and is saved in the
        // rounds; there is no separate request per object.
        LASObject.collectSavableList(objects, dirty, files);
        final Set<LASObject> pending = Collections.newSetFromMap(new IdentityHashMap<LASObject, Boolean>());
        pending.addAll(dirty);
        saveFiles(files, 0, new SaveCallback() {
            @Override
            public void done(LASException e) {
                if (e != null) {
                    deliver(callback, e);
                } else {
                    saveRounds(pending, callback);
                }
            }
        });
    }

    public static <T extends LASObject> void saveAllInBackground(List<T> objects) {
        saveAllInBackground(objects, null);
    }

    public static <T extends LASObject> void fetchInBackground(T object, GetCallback<T> callback) {
        new ObjectRequest<T>(ApiRequest.RequestType.FETCH, object).execute(callback);
    }

    public static <T extends LASObject> void deleteInBackground(T object, DeleteCallback callback) {
        new ObjectRequest<T>(ApiRequest.RequestType.DELETE, object).execute(callback);
    }

    public static <T extends LASObject> void deleteInBackground(T object) {
        deleteInBackground(object, null);
    }

    /**
     * Deletes the saved objects of the list, 50 at most.
     */
    public static <T extends LASObject> void deleteAllInBackground(List<T> objects, DeleteCallback callback) {
        new ObjectRequest<T>(ApiRequest.RequestType.DELETE, objects).execute(callback);
    }

    /**
     * The recursion runs through callbacks: each successful upload starts the next index. With
     * three files the order is 0, 1, 2, and a failure at 1 means 2 is never sent.
     */
    private static void saveFiles(final List<LASFile> files, final int index, final SaveCallback callback) {
        // Past the end, including an empty list, the chain goes on with no error.
        if (index >= files.size()) {
            callback.done(null);
            return;
        }
        LASFileManager.saveInBackground(files.get(index), new SaveCallback() {
            @Override
            public void done(LASException e) {
                if (e != null) {
                    callback.done(e);
                } else {
                    saveFiles(files, index + 1, callback);
                }
            }
        });
    }

    /**
     * Each round saves the pending objects that point at no unsaved object, so their pointers carry
     * the ids the earlier rounds got.
     */
    private static void saveRounds(final Set<LASObject> pending, final SaveCallback callback) {
        // Objects whose canBeSerialized() is true make up this round.
        List<LASObject> round = new ArrayList<LASObject>();
        for (LASObject object : pending) {
            if (object.canBeSerialized()) {
                round.add(object);
            }
        }
        // If none qualifies, the whole remainder goes in one round, so each round takes at least
        // one object and the rounds end.
        if (round.isEmpty()) {
            round.addAll(pending);
        }
        // Objects are removed before sending, so an object whose batch fails is not sent again in
        // this call.
        for (LASObject object : round) {
            pending.remove(object);
        }
        saveBatches(round, 0, new SaveCallback() {
            @Override
            public void done(LASException e) {
                // Stops at the first error, or once nothing is pending; in the second case e is
                // null and success is reported.
                if (e != null || pending.isEmpty()) {
                    deliver(callback, e);
                } else {
                    saveRounds(pending, callback);
                }
            }
        });
    }

    private static void saveBatches(final List<LASObject> objects, final int from, final SaveCallback callback) {
        if (from >= objects.size()) {
            deliver(callback, null);
            return;
        }
        // to is exclusive: with 120 objects the batches are [0,50), [50,100) and [100,120).
        int to = Math.min(from + BATCH_SIZE, objects.size());
        // The sublist is copied into a new ArrayList, so the request does not hold a view of
        // objects.
        new ObjectRequest<LASObject>(ApiRequest.RequestType.SAVE, new ArrayList<LASObject>(objects.subList(from, to)))
                .execute(new SaveCallback() {
                    @Override
                    public void done(LASException e) {
                        if (e != null) {
                            deliver(callback, e);
                        } else {
                            // from + BATCH_SIZE may pass the size; the check at the top then ends
                            // the chain with success.
                            saveBatches(objects, from + BATCH_SIZE, callback);
                        }
                    }
                });
    }

    /**
     * Lets callers pass a null callback; the result is then dropped.
     */
    private static void deliver(SaveCallback callback, LASException e) {
        if (callback != null) {
            callback.done(e);
        }
    }
}
