/*
 * An immutable value holding an ad network's name and its adapter and network version strings, as
 * it is registered into NetworkRegistry.
 */
package com.appodeal.ads;

class AdNetwork {

    private final String name;
    private final String adapterVersion;
    private final String version;

    AdNetwork(String name, String adapterVersion, String version) {
        this.name = name;
        this.adapterVersion = adapterVersion;
        this.version = version;
    }

    String getName() {
        return name;
    }

    String getAdapterVersion() {
        return adapterVersion;
    }

    String getVersion() {
        return version;
    }
}
