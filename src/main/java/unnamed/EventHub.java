/*
 * Wraps a private EventBus under the single event name "eventually": listeners are registered
 * under it, and postPending posts a null payload to them.
 */
package unnamed;

import as.leap.AnalyticsEvent;
import as.leap.EventBus;
import as.leap.EventListener;

public class EventHub {

    private EventBus eventBus;
    public EventHub(){
        eventBus = new EventBus();
    }

    public void publishAnalyticsEvent(){
        this.addEventListener(new AnalyticsEvent());
    }

    public void addEventListener(EventListener eventListener){
        this.eventBus.register("eventually",eventListener);
    }

    public void postPending(){
        this.eventBus.post("eventually",null);
    }
}
