/*
 * Base class whose single abstract internalDone receives a result of type T and an exception.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class LASCallback<T> {
    public abstract void internalDone(T t, LASException e);
}
