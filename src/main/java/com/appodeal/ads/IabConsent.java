/*
 * An IAB consent string and GDPR flag, rendered as JSON with snake_case keys.
 */
package com.appodeal.ads;

import org.json.JSONException;
import org.json.JSONObject;

class IabConsent {

    String consentString;
    boolean gdprApplies;

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // If consentString is null, put removes that key, so the output has no
            // "consent_string".
            json.put("consent_string", consentString).put("gdpr_applies", gdprApplies);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
