/*
 * Static helpers that read device facts from display metrics, system services, the file system and
 * the process clock. Each call queries again, because nothing is cached. The methods that take a
 * Context need one that can return the named system service.
 */
package com.appodeal.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.io.File;

class DeviceUtils {

    static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    static float getPixelRatio(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout. Both large and xlarge count as tablets,
        // because their constants are at least SCREENLAYOUT_SIZE_LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static String getMccMnc(Context context) {
        String operator = context.getSystemService(TelephonyManager.class).getNetworkOperator();
        // An empty operator string means the operator is unknown and becomes null.
        return TextUtils.isEmpty(operator) ? null : operator;
    }

    static boolean isRooted() {
        // Only checks whether an su binary exists at two fixed paths.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    static int getBatteryLevel(Context context) {
        return context.getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    static long getStorageUsed() {
        // The two StatFs calls read the data partition separately, so a write between them can
        // slightly skew the difference.
        return getStorageSize() - getStorageFree();
    }

    static long getStorageFree() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    static long getStorageSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    static long getRamUsed() {
        // Measures heap used by this app's Java runtime, while getRamFree and getRamSize report
        // device-wide memory.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    static long getRamFree(Context context) {
        return getMemoryInfo(context).availMem;
    }

    static long getRamSize(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        context.getSystemService(ActivityManager.class).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    static float getCpuUsage() {
        // The share of wall time since process start that was spent on CPU, as a percent. For
        // example, 2000 ms of CPU over 10000 ms elapsed gives 20. The division is done in float.
        return 100f * Process.getElapsedCpuTime() / (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
    }
}
