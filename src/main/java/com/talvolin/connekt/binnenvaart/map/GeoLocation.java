package com.talvolin.connekt.binnenvaart.map;

/**
 * A point on a sphere, kept in radians and degrees. Distances are great-circle distances in the
 * unit of the radius passed in (km with the earth radius 6371.01).
 */
public class GeoLocation {

    private static final double MIN_LAT = -Math.PI / 2;
    private static final double MAX_LAT = Math.PI / 2;
    private static final double MIN_LON = -Math.PI;
    private static final double MAX_LON = Math.PI;

    private final double radLat;
    private final double radLon;

    private GeoLocation(double radLat, double radLon) {
        if (radLat < MIN_LAT || radLat > MAX_LAT || radLon < MIN_LON || radLon > MAX_LON) {
            throw new IllegalArgumentException("Coordinates out of range: " + radLat + ", " + radLon);
        }
        this.radLat = radLat;
        this.radLon = radLon;
    }

    /**
     * @throws IllegalArgumentException when latitude is outside -90..90 or longitude outside -180..180
     */
    public static GeoLocation fromDegrees(double latitude, double longitude) {
        return new GeoLocation(Math.toRadians(latitude), Math.toRadians(longitude));
    }

    public double getLatitudeInDegrees() {
        return Math.toDegrees(radLat);
    }

    public double getLongitudeInDegrees() {
        return Math.toDegrees(radLon);
    }

    /**
     * Great-circle distance by the haversine formula, which stays exact for short distances.
     */
    public double distanceTo(GeoLocation location, double radius) {
        double sinDLat = Math.sin((location.radLat - radLat) / 2);
        double sinDLon = Math.sin((location.radLon - radLon) / 2);
        double h = sinDLat * sinDLat + Math.cos(radLat) * Math.cos(location.radLat) * sinDLon * sinDLon;
        return 2 * radius * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Corners of the smallest latitude/longitude box holding every point within distance of this
     * one: [0] the south-west (minimum) corner, [1] the north-east (maximum) corner. When the
     * circle holds a pole, the box spans all longitudes up to that pole. When it crosses the 180th
     * meridian, the west longitude is larger than the east one.
     */
    public GeoLocation[] boundingCoordinates(double distance, double radius) {
        if (radius < 0 || distance < 0) {
            throw new IllegalArgumentException("Negative distance or radius");
        }
        // angular radius of the circle
        double angle = distance / radius;
        double minLat = radLat - angle;
        double maxLat = radLat + angle;
        double minLon;
        double maxLon;

        if (minLat > MIN_LAT && maxLat < MAX_LAT) {
            // widest longitude offset, reached where the circle touches a meridian
            double deltaLon = Math.asin(Math.sin(angle) / Math.cos(radLat));
            minLon = radLon - deltaLon;
            if (minLon < MIN_LON) {
                minLon += 2 * Math.PI;
            }
            maxLon = radLon + deltaLon;
            if (maxLon > MAX_LON) {
                maxLon -= 2 * Math.PI;
            }
        } else {
            minLat = Math.max(minLat, MIN_LAT);
            maxLat = Math.min(maxLat, MAX_LAT);
            minLon = MIN_LON;
            maxLon = MAX_LON;
        }

        return new GeoLocation[]{new GeoLocation(minLat, minLon), new GeoLocation(maxLat, maxLon)};
    }
}
