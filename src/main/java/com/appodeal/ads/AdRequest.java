/*
 * One ad request: a random UUID impression id fixed at construction, main and segment ids set by
 * callers, a stats protobuf builder to fill, and the latest post-bid answer.
 */
package com.appodeal.ads;

import com.appodeal.ads.api.Stats;

import java.util.UUID;

import org.json.JSONObject;

class AdRequest<AdObjectType extends AdObject> {

    private final String impressionId = UUID.randomUUID().toString();
    String mainId;
    Long segmentId;
    private final Stats.Builder statsBuilder = Stats.newBuilder();
    JSONObject postBidResponse;

    String getImpressionId() {
        return impressionId;
    }

    String getMainId() {
        return mainId;
    }

    Long getSegmentId() {
        return segmentId;
    }

    Stats.Builder getStatsBuilder() {
        return statsBuilder;
    }
}
