package as.leap;

import android.location.Location;

/**
 * Keeps the best location fix the SDK has seen.
 */
public final class LASLocationManager {

    /**
     * Two minutes, 120,000 ms.
     */
    private static final long SIGNIFICANT_TIME_MS = 2 * 60 * 1000;

    private static Location lastLocation;

    private LASLocationManager() {
    }

    public static synchronized Location getLastLocation() {
        return lastLocation;
    }

    public static synchronized void setLastLocation(Location location) {
        lastLocation = location;
    }

    /**
     * A fix is better than the current one when there is none, when it is more than two minutes
     * newer, or when it is not much older and at least as accurate.
     */
    public static boolean isBetterLocation(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANT_TIME_MS) {
            return true;
        }
        // A fix more than two minutes older loses, even when it is more accurate.
        if (timeDelta < -SIGNIFICANT_TIME_MS) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        // getAccuracy is a radius in meters, so a smaller value means a more accurate fix.
        if (accuracyDelta < 0) {
            return true;
        }
        // At equal accuracy, a fix wins only when it is newer. The same time and accuracy keeps
        // current.
        return timeDelta > 0 && accuracyDelta == 0;
    }
}
