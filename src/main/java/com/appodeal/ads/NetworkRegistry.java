/*
 * Collects registered networks in insertion order and keeps duplicates. NetworkList is a live view
 * of that same list and ignores the context it is requested with.
 */
package com.appodeal.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class NetworkRegistry {

    private final List<AdNetwork> networks = new ArrayList<>();

    void register(AdNetwork network) {
        networks.add(network);
    }

    NetworkList getNetworkList(Context context) {
        return new NetworkList();
    }

    class NetworkList {

        List<AdNetwork> getNetworks() {
            return networks;
        }
    }
}
