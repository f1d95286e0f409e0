/*
 * Fills LunchJsonBean's static fields on the calling thread and serializes them before the worker
 * thread starts, so the worker carries only a finished string. Whether the device block goes in is
 * read from preferences on every call. ApiClient is initialized on the caller's thread before any
 * request, and the result reaches the caller only as a handler message, never as a return value.
 */
package com.gm.ultraspeed.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.gm.ultraspeed.api.ApiClient;
import com.gm.ultraspeed.util.statisticalData.LunchJsonBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the launch report: a POST on "launch" whose form field "data" holds LunchJsonBean's JSON.
 * Like ServerApi's methods it runs on its own thread: an error_code of "103" sends 279 with
 * error_description, any other reply sends 280 with the raw reply (a LunchReportJsonBean), and an
 * exception sends 279 with a null obj.
 */
public class StatisticsReporter {

    /**
     * Always returns true, whatever the request's outcome.
     */
    public static boolean sendLaunchStatistics(Context context, final Handler handler) {
        ApiClient.init(context);
        // Built before the thread starts, so the worker never touches LunchJsonBean's static
        // fields.
        final String report = buildReport(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("data", report));
                    String result = ApiClient.doPost("launch", params);
                    // Anything before the first '{' is dropped; a reply with no '{' makes indexOf
                    // return -1, substring then throws, and the catch sends 279.
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(279, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    } else {
                        // The whole reply, including any text before the JSON, is passed on, not
                        // the trimmed object.
                        Message msg = handler.obtainMessage(280, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No obj is attached, so a handler for 279 must accept a null obj as well as
                    // an error description.
                    handler.sendEmptyMessage(279);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * The report's JSON. The device part is added until a report has gone through
     * ("is_send_device_success" is "true").
     */
    private static String buildReport(Context context) {
        // An absent key reads as "" and so counts as not yet sent.
        LunchJsonBean.NeedSendDeviceInfo = !PrefsUtils.getPref(context, "is_send_device_success").equals("true");
        if (LunchJsonBean.NeedSendDeviceInfo) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            LunchJsonBean.DeviceBean.Brand = Build.BRAND;
            LunchJsonBean.DeviceBean.Model = Build.MODEL;
            // For example, a 1080 by 2400 display gives "1080x2400".
            LunchJsonBean.DeviceBean.Scr = metrics.widthPixels + "x" + metrics.heightPixels;
            // A missing telephony service gives an empty operator name instead of throwing.
            LunchJsonBean.DeviceBean.Spn = tm == null ? "" : tm.getSimOperatorName();
            LunchJsonBean.FirstDataBean.Device = new LunchJsonBean.DeviceBean();
            LunchJsonBean.Data = new LunchJsonBean.FirstDataBean();
        } else {
            LunchJsonBean.Data = new LunchJsonBean.BaseDataBean();
        }
        // These base fields are set on both paths, after Data has been chosen.
        LunchJsonBean.BaseDataBean.Channel = AppInfoUtils.getChannel(context);
        LunchJsonBean.BaseDataBean.Ver = getVersionCode(context);
        LunchJsonBean.BaseDataBean.Os = "Android " + Build.VERSION.RELEASE;
        LunchJsonBean.BaseDataBean.Lang = context.getResources().getConfiguration().locale.getLanguage();
        return new LunchJsonBean().toString();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, version 0 is reported.
            return 0;
        }
    }
}
