/*
 * Generic adapter passing a list of results of type T and any error straight to done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

import java.util.List;

public abstract class FindCallback<T> extends LASCallback<List<T>> {
  @Override
  public final void internalDone(List<T> t, LASException e) {
    done(t, e);
  }

  public abstract void done(List<T> objects, LASException e);
}
