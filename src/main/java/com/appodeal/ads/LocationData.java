/*
 * Adapts a possibly null Location. Without one, every getter returns null; with one, the type is
 * GPS and the coordinates are narrowed from double to float.
 */
package com.appodeal.ads;

import android.location.Location;

import com.appodeal.ads.api.Geo;

class LocationData {

    private final Location location;

    LocationData(Location location) {
        this.location = location;
    }

    Integer getDeviceLocationType() {
        return location != null ? Geo.LocationType.GPS_VALUE : null;
    }

    Float obtainLatitude() {
        return location != null ? (float) location.getLatitude() : null;
    }

    Float obtainLongitude() {
        return location != null ? (float) location.getLongitude() : null;
    }
}
