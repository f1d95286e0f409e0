/*
 * Sets up app-wide services once when the process starts. It publishes the application context
 * through AppInfoUtils, reports an ad conversion and logs an app_open analytics event. It
 * initializes Facebook only when build flags allow, and configures the file downloader.
 */
package com.gm.ultraspeed.application;

import android.app.Application;
import android.os.Environment;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;


public class UltraspeedApplication extends Application {

    private void initAdConversion() {
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL","0.00", false);
    }

    private void initFacebook() {
        // Nothing here runs unless BuildScript.facebookEnabled is true. The inner block also
        // requires BuildScript.facebookDebug.
        if (!BuildScript.facebookEnabled) return;

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(UltraspeedApplication.this);
        if (BuildScript.facebookDebug) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    private void initFileDownloader() {
        FileDownloadConfiguration.Builder config = new FileDownloadConfiguration.Builder(this);
        // Downloads go to an UltraSpeedFileDownloader folder at the root of external storage.
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UltraSpeedFileDownloader";
        config.configFileDownloadDir(downloadPath);

        // One download task runs at a time, each retried up to five times, with a 25000 ms (25 s)
        // connect timeout.
        config.configDownloadTaskSize(1);

        config.configRetryDownloadTimes(5);

        config.configDebugMode(true);

        config.configConnectTimeout(25000);

        FileDownloader.init(config.build());
    }

    private void logAppOpenEvent() {
        // Logs the event with no parameter bundle.
        FirebaseAnalytics.getInstance(this).logEvent("app_open", null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any of the init steps below, so it is already set when they run.
        AppInfoUtils.appContext = getApplicationContext();
        initAdConversion();
        logAppOpenEvent();
        initFacebook();
        initFileDownloader();
    }
}
