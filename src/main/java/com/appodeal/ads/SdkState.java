/*
 * Process-wide session bookkeeping, plus framework info kept on static fields. startSession
 * increments the id, draws a fresh UUID, and records both a wall-clock and an elapsed-realtime
 * start time. The uptime getters measure from those start times or from process start. Before the
 * first startSession, the id is 0, the UUID is null, and session uptimes count from time zero.
 */
package com.appodeal.ads;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import java.util.UUID;

class SdkState {

    private static final SdkState instance = new SdkState();
    static String framework;
    static String frameworkVersion;
    static String pluginVersion;
    private long sessionId;
    private String sessionUuid;
    private long sessionStartTime;
    private long sessionStartElapsedTime;

    static SdkState get() {
        return instance;
    }

    static String getFramework() {
        return framework;
    }

    static String getFrameworkVersion() {
        return frameworkVersion;
    }

    static String getPluginVersion() {
        return pluginVersion;
    }

    void startSession() {
        sessionId++;
        sessionUuid = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();
        sessionStartElapsedTime = SystemClock.elapsedRealtime();
    }

    long getSessionId() {
        return sessionId;
    }

    String getSessionUuid() {
        return sessionUuid;
    }

    long getSessionUptime() {
        // Uses the wall clock, so it jumps if the device time is changed.
        // getMonotonicSessionUptime does not.
        return System.currentTimeMillis() - sessionStartTime;
    }

    long getMonotonicSessionUptime() {
        return SystemClock.elapsedRealtime() - sessionStartElapsedTime;
    }

    long getAppUptime(Context context) {
        // uptimeMillis pauses during deep sleep, so this can be smaller than
        // getMonotonicAppUptime, which counts sleep. The context argument is unused.
        return SystemClock.uptimeMillis() - Process.getStartUptimeMillis();
    }

    long getMonotonicAppUptime(Context context) {
        return SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
    }
}
