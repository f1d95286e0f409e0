package com.gm.ultraspeed.util;

/**
 * The request timeout that ApiClient's requests use, in ms. ServerApi.pause and pauseBackoff set
 * it.
 */
public class TimeoutConfig {

    private static volatile long timeoutMillis = 20000;

    public static void setTimeoutMillis(long millis) {
        timeoutMillis = millis;
    }

    public static long getTimeoutMillis() {
        return timeoutMillis;
    }
}
