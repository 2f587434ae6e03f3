/*
 * Location listener for a one-shot fix. On the first non-null update it keeps the better of this
 * fix and the stored last location, then reports the stored location to the callback as a geo
 * point. It marks the outcome successful and unregisters itself. Provider and status changes are
 * ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import as.leap.LASGeoPoint;
import as.leap.LASLocationManager;
import as.leap.callback.LocationCallback;

public final class SingleLocationListener implements LocationListener {

    final LocationCallback callback;
    final Outcome resultCallback;
    final LocationManager locationManager;

    public SingleLocationListener(LocationCallback callback, Outcome resultCallback, LocationManager locationManager) {
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.locationManager = locationManager;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null update is ignored and the listener stays registered for the next update.
        if (location != null) {
            // A fix that is not better is not stored, and the callback then gets the previously
            // stored location instead of this update.
            if (LASLocationManager.isBetterLocation(location, LASLocationManager.getLastLocation())) {
                LASLocationManager.setLastLocation(location);
            }

            LASGeoPoint geoPoint = new LASGeoPoint(LASLocationManager.getLastLocation().getLatitude(), LASLocationManager.getLastLocation().getLongitude());
            callback.internalDone(geoPoint, null);

            resultCallback.setResult(true);

            // only a single update is needed
            locationManager.removeUpdates(this);
        }
    }
}
