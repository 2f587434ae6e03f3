/*
 * Forwards a single result of type T and any error unchanged to done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class GetCallback<T> extends LASCallback<T>{
  @Override
  public final void internalDone(T t, LASException e) {
    done(t, e);
  }

  public abstract void done(T object, LASException e);
}
