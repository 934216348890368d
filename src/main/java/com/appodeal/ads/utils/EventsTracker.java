/*
 * Counts ad events in memory in a table indexed by the AdType and EventType ordinals. Counts only
 * ever grow in this code.
 */
package com.appodeal.ads.utils;

import com.appodeal.ads.AdType;

public class EventsTracker {

    public enum EventType {
        Impression, Click, Finish
    }

    private static final EventsTracker instance = new EventsTracker();
    private final int[][] counts = new int[AdType.values().length][EventType.values().length];

    public static EventsTracker get() {
        return instance;
    }

    public void trackEvent(AdType adType, EventType eventType) {
        counts[adType.ordinal()][eventType.ordinal()]++;
    }

    public int getCount(AdType adType, EventType eventType) {
        return counts[adType.ordinal()][eventType.ordinal()];
    }

    public int getTotalCount(EventType eventType) {
        // Sums one event column across all ad types. For example, two video clicks plus one banner
        // click gives 3.
        int total = 0;
        for (AdType adType : AdType.values()) {
            total += getCount(adType, eventType);
        }
        return total;
    }
}
