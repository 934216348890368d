/*
 * Global privacy state set directly on static fields. If consent is false, RestrictedData treats
 * the user as protected.
 */
package com.appodeal.ads;

import org.json.JSONObject;

class PrivacyInfo {

    static boolean consent;
    static IabConsent iabConsent;
    static boolean adidg;
    static JSONObject tokenJson;

    static boolean getConsent() {
        return consent;
    }

    static IabConsent getIabConsent() {
        return iabConsent;
    }

    static boolean getAdidg() {
        return adidg;
    }

    static JSONObject getTokenJson() {
        return tokenJson;
    }
}
