/*
 * Reads three global settings (ADB enabled, developer options enabled, automatic time). Each one
 * that has a value becomes a one-key JSON object in the returned array.
 */
package com.appodeal.ads.utils;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaParamsProvider {

    public static JSONArray getSaParams(Context context) {
        JSONArray params = new JSONArray();
        String[] names = {Settings.Global.ADB_ENABLED, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, Settings.Global.AUTO_TIME};
        try {
            for (String name : names) {
                String value = Settings.Global.getString(context.getContentResolver(), name);
                // Settings without a value are skipped, so the array holds between zero and three
                // entries.
                if (value != null) {
                    params.put(new JSONObject().put(name, value));
                }
            }
        } catch (JSONException ignored) {
        }
        return params;
    }
}
