/*
 * No-op implementation of both listener callbacks, so subclasses override only what they need.
 */
package as.leap;

public class EventAdapter<T> implements EventListener<T> {

    @Override
    public void onEvent(T event) {
    }

    @Override
    public void onUIEvent(T event) {
    }
}
