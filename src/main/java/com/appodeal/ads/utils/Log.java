/*
 * Gates output on the global logLevel, using the enum order none, then debug, then verbose.
 * Everything is written at Android debug priority.
 */
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel {
        none, debug, verbose
    }

    public static LogLevel logLevel = LogLevel.none;

    public static void log(String tag, String message) {
        if (logLevel.compareTo(LogLevel.debug) >= 0) {
            android.util.Log.d(tag, message);
        }
    }

    public static void logObject(String tag, String name, Object object, LogLevel level) {
        // For example, with logLevel at debug, an object logged at debug prints but one logged at
        // verbose does not.
        if (logLevel.compareTo(level) >= 0) {
            android.util.Log.d(tag, name + ": " + object);
        }
    }
}
