/*
 * Finds the point a given fraction of the way from one coordinate to another in three ways: plain
 * linear interpolation, linear interpolation with longitude taking the shorter way across the
 * 180th meridian, and spherical interpolation along the great-circle arc.
 */
package com.lanvalio.track.map;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    /**
     * Calculates a position on the line relative to passed {@link Float} value [0..1].
     */
    public LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * LatLngInterpolator where the rate of change is constant.
     */
    public static class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(final float fraction, final LatLng a, final LatLng b) {
            // Fraction 0 gives a and 1 gives b; for example, latitudes 10 and 20 at 0.25 give
            // 12.5. Longitude is not wrapped, so 170 to -170 passes through 0.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * LatLngInterpolator where the rate of change is constant.
     */
    public static class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // For example, 170 to -170: the delta of -340 becomes 20, so at 0.5 the longitude
                // passed to LatLng is 180 rather than 0.
                lngDelta -= Math.signum(lngDelta) * 360;
            }

            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * This animator calculates new positions along the arc between both points based on
     * great-circle distance and spherical linear interpolation.
     */
    public static class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(final float fraction, final LatLng a, final LatLng b) {
            double aLat = Math.toRadians(a.latitude);
            double aLon = Math.toRadians(a.longitude);
            double bLat = Math.toRadians(b.latitude);
            double bLon = Math.toRadians(b.longitude);

            double cosAlat = cos(aLat);
            double cosBlat = cos(bLat);
            double delta = computeAngleBetween(aLat, aLon, bLat, bLon);
            double sinDelta = sin(delta);
            // A sine near zero means the points nearly coincide or are nearly antipodal, and the
            // weights below would divide by almost zero, so the start point is returned unchanged.
            if (sinDelta < 0.000001) {
                return a;
            }

            // These are the slerp weights: at fraction 0, k1 is 1 and k2 is 0, which gives a
            // exactly; at 1 they swap.
            double k1 = sin((1 - fraction) * delta) / sinDelta;
            double k2 = sin(fraction * delta) / sinDelta;

            // Each point becomes a unit 3D vector, and their weighted sum lies on the arc; atan2
            // turns it back into latitude and longitude in radians.
            double x = k1 * cosAlat * cos(aLon) + k2 * cosBlat * cos(bLon);
            double y = k1 * cosAlat * sin(aLon) + k2 * cosBlat * sin(bLon);
            double z = k1 * sin(aLat) + k2 * sin(bLat);

            double lat = atan2(z, sqrt(x * x + y * y));
            double lon = atan2(y, x);

            return new LatLng(toDegrees(lat), toDegrees(lon));
        }

        /**
         * Uses the haversine formula to return the central angle, in radians, between two points
         * that are also given in radians.
         */
        private double computeAngleBetween(double lat1, double lng1, double lat2, double lng2) {
            double sinHalfDeltaLat = sin((lat1 - lat2) / 2);
            double sinHalfDeltaLng = sin((lng1 - lng2) / 2);

            return 2.0 * asin(sqrt(sinHalfDeltaLat * sinHalfDeltaLat + cos(lat1) * cos(lat2) * sinHalfDeltaLng * sinHalfDeltaLng));
        }
    }
}
