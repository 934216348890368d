/*
 * Holds per-provider state used when building requests: a price floor set directly on the field
 * and a registry of networks.
 */
package com.appodeal.ads;

import org.json.JSONObject;

class AdProvider<AdObjectType extends AdObject, AdRequestType extends AdRequest<AdObjectType>, AdRequestParamsType> {

    double priceFloor;
    private final NetworkRegistry networkRegistry = new NetworkRegistry();

    double getPriceFloor() {
        return priceFloor;
    }

    NetworkRegistry getNetworkRegistry() {
        return networkRegistry;
    }

    void onPostBidResponse(AdRequestType adRequest, JSONObject json) {
        // Stores the post-bid answer on the request, replacing any earlier one.
        adRequest.postBidResponse = json;
    }
}
