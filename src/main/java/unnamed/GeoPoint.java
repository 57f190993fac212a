package unnamed;

/**
 * A latitude and longitude in degrees.
 */
public final class GeoPoint {
    public final double latitude, longitude;

    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
