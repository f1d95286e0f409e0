/*
 * Static helpers that read facts about the installed app and device, such as its channel
 * meta-data, locale country, version name, stored access token, permissions, foreground state and
 * whether the Play Store app is installed. Others start the store, subscription and mail screens,
 * using the Play Store app when installed and web pages otherwise. startActivity throws
 * ActivityNotFoundException when no app handles an intent.
 */
package com.gm.ultraspeed.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Facts about this install and the store and mail pages it opens.
 */
public class AppInfoUtils {

    /**
     * The application's context, held from UltraspeedApplication.onCreate.
     */
    public static Context appContext;

    private static final String SUPPORT_EMAIL = "support@vpnvendor.example";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * The channel that the manifest's application meta-data "CHANNEL" names, "" when it has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is logged, and the method falls through to return "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The current locale's country, e.g. "CN".
     */
    public static String getCountryCode(Context context) {
        // Locale.getCountry returns "" when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * The manifest's android:versionName.
     */
    public static String getVersionName() {
        try {
            // Reads appContext, so that field must be set before this is called.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasAccessToken(Context context) {
        // Any non-empty stored token counts; its validity is not checked.
        return PrefsUtils.getPref(context, "access_token").length() > 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process named after the package; a package not listed gives false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page to rate it: the Play app when installed, else the web page.
     */
    public static void openLikeUs(Activity activity) {
        String packageName = activity.getPackageName();
        String url = isGooglePlayInstalled(activity)
                ? "market://details?id=" + packageName
                : "https://play.google.com/store/apps/details?id=" + packageName;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts an e-mail to the support address.
     */
    public static void openContactUs(Activity activity) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the chooser has no
        // title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens the store's subscription page, where the user manages the subscriptions.
     */
    public static void openMarketPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName()));
        // Pinning the package opens the page in the Play Store app; otherwise any browser may
        // handle it.
        if (isGooglePlayInstalled(activity)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        activity.startActivity(intent);
    }
}
