/*
 * The ad formats. Their order sets the ordinal indexes used by EventsTracker's counts.
 */
package com.appodeal.ads;

public enum AdType {
    Interstitial, Video, Rewarded, Banner, Mrec, Native
}
