/*
 * Forwards the LASGeoPoint result and any error unchanged to the abstract done.
 */
package as.leap.callback;

import as.leap.LASGeoPoint;
import as.leap.exception.LASException;

public abstract class LocationCallback extends LASCallback<LASGeoPoint> {
  @Override
  public final void internalDone(LASGeoPoint point, LASException e) {
    done(point, e);
  }

  public abstract void done(LASGeoPoint point, LASException e);
}
