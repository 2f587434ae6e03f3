package as.leap;

import as.leap.callback.ConfigCallback;
import as.leap.callback.ValueChangedCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CloudConfigUpdater;
import unnamed.ConfigCallbackWrapper;
import unnamed.ConfigRequest;

/**
 * The LASCloudConfigManager is used to:
 * <ul>
 * <li>Get the LASCloudConfig, the set of developer defined custom configurations.</li>
 * <li>Refresh the values of observed keys.</li>
 * <li>Add/Remove an observer for the updated value identified by specified key from LASCloudConfig.</li>
 * </ul>
 *
 */
public final class LASCloudConfigManager {

    /**
     * One registry shared by every caller of this class.
     */
    private static final ChangeObserverRegistry observers = new ChangeObserverRegistry();

    public static ChangeObserverRegistry getObservers() {
        return observers;
    }

    private LASCloudConfigManager() {
    }

    /**
     * Retrieves the LASCloudConfig, asynchronously.
     *
     * @param callback the {@link ConfigCallback} to be executed when complete.
     */
    public static void getInBackground(final ConfigCallback callback) {
        // A null callback is still wrapped, so the request runs even when no one listens for the
        // result.
        new ConfigRequest().execute(new ConfigCallbackWrapper(callback));
    }

    /**
     * Retrieves the LASCloudConfig, asynchronously for null callback.
     */
    public static void getInBackground() {
        getInBackground(null);
    }

    /**
     * Adds an observer for key.
     *
     * @param key      the key of the config item.
     * @param callback the {@link ValueChangedCallback} to be executed when complete.
     */
    public static void observeKeyInBackground(String key, ValueChangedCallback callback) {
        observers.addObserver(key, callback);
    }

    /**
     * Removes an observer for the key.
     *
     * @param key      the key of the config item.
     * @param callback the {@link ValueChangedCallback} has been registered.
     */
    public static void removeObserver(String key, ValueChangedCallback callback) {
        observers.removeObserver(key, callback);
    }

    /**
     * Removes all observers for the key.
     *
     * @param key the key of the config item.
     */
    public static void removeObservers(String key) {
        observers.removeAllForKey(key);
    }

    /**
     * Clear all the observer as registered.
     */
    public static void removeAllObservers() {
        observers.clearObservers();
    }

    /**
     * Refresh all the observed config key to update the observers asynchronously.
     */
    public static void refreshKeysInBackground() {
        // This is a live, read-only view of the registry's keys, not a snapshot.
        Set<String> observedKeys = observers.getObservedKeys();
        if (!observedKeys.isEmpty()) {
            // No request is sent when nothing is observed.
            refreshKeysInBackground(observedKeys);
        }
    }

    /**
     * Refresh the specified keys to update the observers asynchronously.
     */
    public static void refreshKeysInBackground(Collection<String> keys) {
        if (!keys.isEmpty()) {
            // The updater receives the same key collection that the request was built from.
            new ConfigRequest(keys).execute(new CloudConfigUpdater(keys));
        }
    }

    public static class ChangeObserverRegistry {

        private Map<String, Set<ValueChangedCallback>> observersByKey
                = new ConcurrentHashMap<String, Set<ValueChangedCallback>>();

        private ChangeObserverRegistry() {
        }

        /**
         * The first observer of a key creates its set. A HashSet keeps each callback only once per
         * key.
         */
        public void addObserver(String key, ValueChangedCallback callback) {
            if (observersByKey.containsKey(key)) {
                observersByKey.get(key).add(callback);
            } else {
                Set<ValueChangedCallback> callbacks = new HashSet<ValueChangedCallback>();
                callbacks.add(callback);
                observersByKey.put(key, callbacks);
            }
        }

        public void removeAllForKey(String key) {
            observersByKey.remove(key);
        }

        public void removeObserver(String key, ValueChangedCallback callback) {
            if (observersByKey.containsKey(key)) {
                observersByKey.get(key).remove(callback);
                // A key is dropped when its last callback goes, so getObservedKeys lists only keys
                // with at least one observer.
                if (observersByKey.get(key).size() == 0) {
                    removeAllForKey(key);
                }
            }
        }

        public void notifyObservers(String key, LASCloudConfig config) {
            if (observersByKey.containsKey(key)) {
                Set<ValueChangedCallback> callbacks = observersByKey.get(key);
                for (ValueChangedCallback callback : callbacks) {
                    // Each callback gets the whole config and a null error, on the calling thread.
                    callback.internalDone(config, null);
                }
            }
        }

        public boolean hasNoObservers() {
            return observersByKey.isEmpty();
        }

        public void clearObservers() {
            observersByKey.clear();
        }

        public Set<String> getObservedKeys() {
            // Reflects later adds and removals, but callers cannot modify it.
            return Collections.unmodifiableSet(observersByKey.keySet());
        }

    }

}
