/*
 * Answers network questions for the UI and signs requests. getActiveNetwork is the one gate the
 * status methods share: it treats a network that exists but is not connected the same as no
 * network, so isNetworkUnavailable, getNetworkType and getNetworkName agree on when the device is
 * offline. On Wi-Fi the last two both defer to getWifiName. Otherwise getNetworkType maps the
 * mobile subtype to a generation label from string resources, and getNetworkName falls back to a
 * fixed status string. encode stands apart and hex-encodes an MD5 digest through the HEX table.
 */
package com.gm.ultraspeed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ultraspeed.vpn1.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature and the state of the device's network.
 */
public class NetworkUtil {

    /**
     * Indexed by a 4-bit value from 0 to 15, so each digest byte becomes two characters, high
     * nibble first.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The request signature: the lower-case hex MD5 of the bytes.
     */
    public static String encode(byte[] bytes) {
        try {
            // An MD5 digest is 16 bytes, so the result is 32 characters; an empty input array
            // still yields a full digest.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask removes the sign bits that the shift carries in from a negative byte:
                // for 0xA7 (-89), -89 >> 4 is -6 and -6 & 0x0f is 10, giving 'a'; the next line
                // gives 0xA7 & 0x0f = 7, giving '7'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null both when there is no active network and when it is not connected, so callers
     * need only one null check.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return getActiveNetwork(context) == null;
    }

    /**
     * The Wi-Fi name on Wi-Fi; otherwise one of the main_NETWORN_* strings, as
     * ConnectView.updateNetworkView compares them.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            // Offline gives the NONE label, never null.
            return context.getString(R.string.main_NETWORN_NONE);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // On Wi-Fi the result is the network's name from getWifiName, not one of the
            // main_NETWORN_* labels.
            return getWifiName(context);
        }
        // Mobile subtypes are grouped by generation; for example NETWORK_TYPE_HSPAP lands in the
        // 3G group and NETWORK_TYPE_LTE in 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return context.getString(R.string.main_NETWORN_2G);
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return context.getString(R.string.main_NETWORN_3G);
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is labelled 4G here, together with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return context.getString(R.string.main_NETWORN_4G);
            // Any subtype not listed above, including an unknown subtype and types newer than LTE,
            // gets the generic mobile label.
            default:
                return context.getString(R.string.main_NETWORN_MOBILE);
        }
    }

    /**
     * The connected Wi-Fi's name without its quotes, or "Wi-Fi" when the system hides it.
     */
    public static String getWifiName(Context context) {
        // A null manager ends in the "Wi-Fi" fallback below, as does null connection info.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // "<unknown ssid>" is the placeholder the system reports when it does not reveal the name.
        if (ssid == null || ssid.length() == 0 || ssid.equals("<unknown ssid>")) {
            return "Wi-Fi";
        }
        // The length check keeps a lone quote, which both starts and ends with '"', from reaching
        // substring(1, 0), which would throw; "\"Home\"" becomes "Home".
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The first text of the network line: the Wi-Fi name on Wi-Fi, else the network status text.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only a connected Wi-Fi network shows its name; mobile and offline both show
        // main_networkStatu.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getWifiName(context);
        }
        return context.getString(R.string.main_networkStatu);
    }
}
