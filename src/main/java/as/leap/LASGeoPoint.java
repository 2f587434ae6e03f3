package as.leap;

import android.location.Location;

/**
 * GeoPoint
 */
public class LASGeoPoint {

    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Divisor for distanceInRadiansTo: a 6378.14 km distance gives 1 radian.
     */
    public static final double EARTH_MEAN_RADIUS_KM = 6378.140;
    /**
     * Kilometres per mile; dividing kilometres by it gives miles.
     */
    public static final double ONE_KM_TO_MILES = 1.609344;

    public LASGeoPoint() {
    }

    public LASGeoPoint(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Set latitude of this LASGeoPoint
     *
     * @param latitude Latitude
     */
    public void setLatitude(double latitude) {
        // Bounds are inclusive: exactly 90.0 or -90.0 is accepted.
        if (latitude > 90.0 || latitude < -90.0) {
            throw new IllegalArgumentException(
                    "Latitude must be within the range (-90.0, 90.0).");
        }

        this.latitude = latitude;
    }

    /**
     * Returns latitude of this LasGeoPoint
     *
     * @return Latitude
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Set longitude of this LASGeoPoint
     *
     * @param longitude Longitude
     */
    public void setLongitude(double longitude) {
        // Bounds are inclusive: exactly 180.0 or -180.0 is accepted.
        if (longitude > 180.0 || longitude < -180.0) {
            throw new IllegalArgumentException(
                    "Longitude must be within the range (-180.0, 180.0).");
        }

        this.longitude = longitude;
    }

    /**
     * Returns longitude of this LASGeoPoint
     *
     * @return Longitude
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Get distance in kilometers between this point and that
     *
     * @param geoPoint Target geopoint
     * @return Distance in kilometers
     */
    public double distanceInKilometersTo(LASGeoPoint geoPoint) {
        Location p1 = new Location("");
        p1.setLatitude(this.latitude);
        p1.setLongitude(this.longitude);
        Location p2 = new Location("");
        p2.setLatitude(geoPoint.latitude);
        p2.setLongitude(geoPoint.longitude);
        // distanceTo returns metres, so dividing by 1000 gives kilometres.
        return p1.distanceTo(p2) / 1000;
    }

    /**
     * Get distance in miles between this point and that
     *
     * @param geoPoint Target geopoint
     * @return Distance in miles
     */
    public double distanceInMilesTo(LASGeoPoint geoPoint) {
        return distanceInKilometersTo(geoPoint) / ONE_KM_TO_MILES;
    }

    /**
     * Get distance in radians between this point and another GeoPoint.
     * <p/>
     * This is the smallest angular distance between the two points.
     *
     * @param geoPoint The place to calculate the distance to.
     * @return The distance in radians that separates this point and destination point.
     */
    public double distanceInRadiansTo(LASGeoPoint geoPoint) {
        // Arc length over radius, e.g. 637.814 km gives 0.1 radian.
        return distanceInKilometersTo(geoPoint) / EARTH_MEAN_RADIUS_KM;
    }

    @Override
    public String toString() {
        return "[Latitude = " + latitude + " , Longitude = " + longitude + "]";
    }
}
