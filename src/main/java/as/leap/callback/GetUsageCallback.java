/*
 * Splits a Pair result into an int amount (first) and a long expiredAt (second) for done; on error
 * both become -1.
 */
package as.leap.callback;

import android.support.v4.util.Pair;

import as.leap.exception.LASException;

public abstract class GetUsageCallback extends LASCallback<Pair<Integer, Long>> {
  @Override
  public final void internalDone(Pair<Integer, Long> t, LASException e) {
    if (e == null) {
      done(t.first, t.second, null);
    } else {
      done(-1, -1,e);
    }
  }

  public abstract void done(int amount, long expiredAt, LASException e);
}
