package com.gm.ultraspeed.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string settings, kept in one SharedPreferences file.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "ultraspeed_prefs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent, so callers can call equals on the result.
     */
    public static String getPref(Context context, String key) {
        return getPrefWithDefault(context, key, "");
    }

    public static String getPrefWithDefault(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
