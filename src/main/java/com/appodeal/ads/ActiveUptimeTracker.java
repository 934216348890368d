/*
 * Measures how long the app has had at least one started activity. It counts the activity start
 * and stop callbacks that the Application delivers once initialize registers the shared instance.
 * Each unbroken run of started activities is one session with an increasing id. When the count
 * drops back to zero, that run's elapsed time is added to a running total, and the app uptime read
 * is that total plus the open run's time.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

class ActiveUptimeTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActiveUptimeTracker instance = new ActiveUptimeTracker();
    private int startedActivities;
    private long activeSessionId;
    private long activeSessionStart;
    private long finishedSessionsUptime;

    static ActiveUptimeTracker get() {
        return instance;
    }

    long getActiveSessionId(Context context) {
        return activeSessionId;
    }

    long getActiveSessionUptime() {
        // Returns 0 between runs, because activeSessionStart still holds the last run's start.
        return startedActivities > 0 ? SystemClock.elapsedRealtime() - activeSessionStart : 0;
    }

    long getActiveAppUptime(Context context) {
        return finishedSessionsUptime + getActiveSessionUptime();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count from before the rise, so only the first start of a
        // run opens a session. For example, starting A and then B gives one session id, not two.
        if (startedActivities++ == 0) {
            activeSessionId++;
            activeSessionStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the count after the fall, so only the last stop of a run closes
        // it and banks its time.
        if (--startedActivities == 0)
            finishedSessionsUptime += SystemClock.elapsedRealtime() - activeSessionStart;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
