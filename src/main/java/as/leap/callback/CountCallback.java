/*
 * With no error the Integer is auto-unboxed into done's int count; on any error done receives -1
 * instead.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class CountCallback extends LASCallback<Integer> {
  @Override
  public final void internalDone(Integer t, LASException e) {
    if (e == null) {
      done(t, null);
    } else {
      done(-1, e);
    }
  }

  public abstract void done(int count, LASException e);
}
