/*
 * Callback pair for events: onEvent and onUIEvent, each taking the event object.
 */
package as.leap;

public interface EventListener<T> {

    public void onEvent(T t);

    public void onUIEvent(T t);
}
