/*
 * Runs when a location request times out. If the shared Outcome still holds false, meaning no
 * location arrived, the callback gets a timeout exception and a null location. In every case the
 * listener is then removed from the location manager, so it stops receiving updates.
 */
package unnamed;

import android.location.LocationListener;
import android.location.LocationManager;

import as.leap.callback.LocationCallback;
import as.leap.exception.LASExceptionHandler;

public final class LocationTimeoutTask implements Runnable {
    final Outcome fetchedFlag;
    final LocationCallback callback;
    final LocationListener listener;
    final LocationManager manager;

    public LocationTimeoutTask(Outcome fetchedFlag, LocationCallback callback,
                               LocationManager manager, LocationListener listener) {
        this.fetchedFlag = fetchedFlag;
        this.callback = callback;
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!((Boolean) fetchedFlag.getResult())) {
            callback.internalDone(null, LASExceptionHandler.queryLocationTimeout("Fetch location time out."));
        }
        manager.removeUpdates(listener);
    }
}
