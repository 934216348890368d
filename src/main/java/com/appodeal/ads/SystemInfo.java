/*
 * Probes the runtime environment. It reports whether the AndroidX MultiDex class can be loaded,
 * and gives the active WebView package's version name, or null when there is no WebView package.
 */
package com.appodeal.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

class SystemInfo {

    static boolean isMultidexEnabled() {
        try {
            Class.forName("androidx.multidex.MultiDex");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static String getWebViewVersion(Context context) {
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        return webViewPackage != null ? webViewPackage.versionName : null;
    }
}
