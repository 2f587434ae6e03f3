/*
 * Runnable that delivers one payload to the listener set of one event-bus entry, only when that
 * entry's key equals the event name: listeners run on the current thread first, then the same
 * payload and set are posted to the main handler.
 */
package unnamed;

import android.util.Pair;

import as.leap.EventBus;
import as.leap.EventListener;

import java.util.Map;
import java.util.Set;

public class EventDispatchTask implements Runnable {

    final EventBus eventBus;
    final String eventName;
    final Map.Entry entry;
    final Object payload;

    public EventDispatchTask(EventBus eventBus, Map.Entry entry, String eventName, Object payload){
        this.eventBus = eventBus;
        this.entry = entry;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public void run() {
        if(((String)entry.getKey()).equals(eventName)){
            for(EventListener evenListener:(Set<EventListener>)entry.getValue()){
                evenListener.onEvent(this.payload);
            }

            // Message code 1 with a Pair of payload and listener set is the shape UiEventHandler
            // handles.
            EventBus.getMainHandler().obtainMessage(1,new Pair(this.payload,entry.getValue()))
                    .sendToTarget();
        }
    }
}
