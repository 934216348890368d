/*
 * Failure kinds: connection (I/O) errors versus everything else.
 */
package com.appodeal.ads;

enum LoadingError {
    ConnectionError, InternalError
}
