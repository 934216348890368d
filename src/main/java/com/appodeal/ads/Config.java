/*
 * Global mutable settings read by the request code. apiUrl is null until it is assigned.
 */
package com.appodeal.ads;

class Config {

    static String apiUrl;
    static boolean testMode;
    static boolean postBidEnabled;
}
