/*
 * Passes a result of any type T and its error unchanged to the abstract done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class FunctionCallback<T> extends LASCallback<T> {
  @Override
  public final void internalDone(T t, LASException e){
    done(t, e);
  }

  public abstract void done(T t, LASException e);
}
