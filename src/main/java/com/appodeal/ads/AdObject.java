/*
 * A loaded ad carrying a JSON stats object that callers assign directly.
 */
package com.appodeal.ads;

import org.json.JSONObject;

class AdObject {

    JSONObject adUnitStat;

    JSONObject getAdUnitStat() {
        return adUnitStat;
    }
}
