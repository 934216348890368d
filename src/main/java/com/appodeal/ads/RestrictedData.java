/*
 * Gates user data on privacy state. The user is protected when consent is missing or COPPA
 * applies. A protected user gets null profile fields, the constant id below instead of ifa,
 * limited ad tracking, and no location.
 */
package com.appodeal.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebSettings;

class RestrictedData {

    final UserSettings userSettings = new UserSettings();
    String ifa;
    boolean limitAdTracking;

    boolean isUserProtected() {
        return !PrivacyInfo.getConsent() || CoppaState.getCoppa();
    }

    String getUserId() {
        return isUserProtected() ? null : userSettings.userId;
    }

    UserSettings.Gender getGender() {
        return isUserProtected() ? null : userSettings.gender;
    }

    Integer getAge() {
        return isUserProtected() ? null : userSettings.age;
    }

    String getIfa() {
        // The constant is also returned when ifa was never set.
        return isUserProtected() || ifa == null ? "00000000-0000-0000-0000-000000000000" : ifa;
    }

    boolean isLimitAdTrackingEnabled() {
        return isUserProtected() || limitAdTracking;
    }

    /**
     * Ignores the parameter name, so every parameter is blocked exactly when the user is
     * protected.
     */
    boolean isParameterBlocked(String parameter) {
        return isUserProtected();
    }

    LocationData getLocation(Context context) {
        Location location = null;
        // Needs both an unprotected user and fine-location permission, otherwise LocationData
        // wraps null. getLastKnownLocation itself may also return null.
        if (!isUserProtected() && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return new LocationData(location);
    }

    String getHttpAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
