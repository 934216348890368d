/*
 * Wraps the private preferences file named "appodeal". get makes a new wrapper on each call, but
 * Android hands back the same SharedPreferences instance for a given file name.
 */
package com.appodeal.ads;

import android.content.Context;
import android.content.SharedPreferences;

class AppPreferences {

    private final SharedPreferences sharedPreferences;

    private AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
    }

    static AppPreferences get(Context context) {
        return new AppPreferences(context);
    }

    SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
