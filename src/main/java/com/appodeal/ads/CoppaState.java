/*
 * The global COPPA flag. When it is true, RestrictedData withholds user data.
 */
package com.appodeal.ads;

class CoppaState {

    static boolean coppa;

    static boolean getCoppa() {
        return coppa;
    }
}
