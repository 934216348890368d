/*
 * Holds one shared, mutable JSON object for extra data.
 */
package com.appodeal.ads;

import org.json.JSONObject;

class ExtraData {

    static final JSONObject json = new JSONObject();

    static JSONObject getJson() {
        return json;
    }
}
