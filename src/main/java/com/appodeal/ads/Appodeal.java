/*
 * The entry point. initialize keeps the application context, saves the app key to preferences,
 * starts a new SDK session and registers the uptime tracker for activity callbacks.
 */
package com.appodeal.ads;

import android.app.Application;
import android.content.Context;

public class Appodeal {

    static Context context;
    static final RestrictedData restrictedData = new RestrictedData();

    public static void initialize(Context context, String appKey) {
        Appodeal.context = context.getApplicationContext();
        AppPreferences.get(context).getSharedPreferences().edit().putString("appKey", appKey).apply();
        // Calling initialize again starts another session, which increments the session id.
        SdkState.get().startSession();
        ((Application) Appodeal.context).registerActivityLifecycleCallbacks(ActiveUptimeTracker.get());
    }
}
