/*
 * Keeps listener sets per topic and hands posted events to an executor, one dispatch task per
 * registered topic entry. A single shared Handler on the main looper is also exposed for the main
 * thread.
 */
package as.leap;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.UiEventHandler;
import unnamed.EventDispatchTask;

public class EventBus {
    
    private static final Handler mainHandler = new UiEventHandler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    private final Map<String, Set<EventListener>> listeners = new ConcurrentHashMap<String, Set<EventListener>>();
    private ExecutorService executor;

    public EventBus() {
        // The default single-thread executor runs dispatch tasks one at a time in posting order;
        // the pool constructor may run them concurrently.
        executor = Executors.newSingleThreadExecutor();
    }

    public EventBus(int threadSize) {
        executor = Executors.newFixedThreadPool(threadSize);
    }

    public void register(String topic, EventListener listener) {
        // The lock makes the check-then-add on a topic's HashSet atomic; adding the same listener
        // twice leaves one copy.
        synchronized (listeners) {
            Set<EventListener> set = null;
            if (listeners.containsKey(topic)) {
                set = listeners.get(topic);
                set.add(listener);
            } else {
                set = new HashSet<EventListener>();
                set.add(listener);
            }
            listeners.put(topic, set);
        }
    }

    public void post(String topic, Object event) {
        for (Map.Entry<String, Set<EventListener>> listener : listeners.entrySet()) {
            executor.execute(new EventDispatchTask(this, listener, topic, event));
        }
    }
}
