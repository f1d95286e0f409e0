package com.gm.ultraspeed.util;

import android.content.Context;

import com.ultraspeed.vpn1.R;

import java.util.Locale;

/**
 * Durations and the remaining time of an expiry given in epoch seconds.
 */
public class TimeUtils {

    /**
     * "HH:MM:SS", each part zero-padded to two digits; hours go past 99 when needed.
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Seconds from now until expire_in (epoch seconds), and 0 once it has passed.
     */
    public static long getRemainingSeconds(String expire_in) {
        long remaining = Long.parseLong(expire_in) - System.currentTimeMillis() / 1000L;
        return Math.max(remaining, 0L);
    }

    /**
     * The remaining-time text. "-1" (no end) and a missing value give texts without ':', so
     * CountDownTextView counts only real times.
     */
    public static String formatRemainingTime(Context context, String expire_in) {
        if (expire_in == null || expire_in.length() == 0) {
            return context.getString(R.string.main_remianTimeDefaultValue);
        }
        if (expire_in.equals("-1")) {
            return context.getString(R.string.main_remainTimeUnlimited);
        }
        return formatDuration(getRemainingSeconds(expire_in));
    }
}
