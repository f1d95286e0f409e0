/*
 * Tests NetworkUtil against Robolectric's ConnectivityManager and WifiManager shadows. setNetwork
 * installs an active NetworkInfo with a given type, subtype and connected state, and each
 * assertion compares NetworkUtil's result with the string resource for that kind of network. The
 * tests cover the MD5 hex encoding, mobile subtypes mapped to the 4G, 3G, 2G and generic mobile
 * labels, the none label for a disconnected or absent network, and Wi-Fi reported by its SSID.
 */
package com.gm.ultraspeed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ultraspeed.vpn1.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Detailed state and state both follow connected; isAvailable is always passed as true, so
     * only the connection flag varies between calls.
     */
    private void setNetwork(int type, int subType, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The last NetworkInfo set here replaces the previous one, so each call below switches the
        // active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void encodeIsTheLowerCaseHexMd5() {
        // The digests of empty input and of the three bytes "abc", as 32 lowercase hex characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", NetworkUtil.encode(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                NetworkUtil.encode("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mobileNetworksMapToTheStringsConnectViewCompares() {
        // LTE maps to the 4G label, HSPA to 3G, EDGE to 2G and an unknown subtype to the generic
        // mobile label.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(context.getString(R.string.main_NETWORN_4G), NetworkUtil.getNetworkType(context));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        assertEquals(context.getString(R.string.main_NETWORN_3G), NetworkUtil.getNetworkType(context));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(context.getString(R.string.main_NETWORN_2G), NetworkUtil.getNetworkType(context));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true);
        assertEquals(context.getString(R.string.main_NETWORN_MOBILE), NetworkUtil.getNetworkType(context));
        // On a mobile network the name is the main_networkStatu string, not an operator or SSID.
        assertEquals(context.getString(R.string.main_networkStatu), NetworkUtil.getNetworkName(context));
        // A connected mobile network counts as available.
        assertFalse(NetworkUtil.isNetworkUnavailable(context));
    }

    @Test
    public void noOrDisconnectedNetworkIsNone() {
        // A Wi-Fi network that is present but disconnected counts as unavailable, just like the
        // null network below.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        assertTrue(NetworkUtil.isNetworkUnavailable(context));
        assertEquals(context.getString(R.string.main_NETWORN_NONE), NetworkUtil.getNetworkType(context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all gives the same answers as a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(NetworkUtil.isNetworkUnavailable(context));
        assertEquals(context.getString(R.string.main_NETWORN_NONE), NetworkUtil.getNetworkType(context));
    }

    @Test
    public void wifiGivesTheUnquotedWifiName() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The test expects exactly this text back from NetworkUtil, with no quotes around it.
        shadowOf(wifiInfo).setSSID("HomeNet");
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifiInfo);
        // Wi-Fi is the active, connected network, the case where the network type is the SSID.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);

        assertEquals("HomeNet", NetworkUtil.getNetworkType(context));
        // For Wi-Fi, getNetworkType and getWifiName give the same text.
        assertEquals(NetworkUtil.getWifiName(context), NetworkUtil.getNetworkType(context));
        assertEquals("HomeNet", NetworkUtil.getNetworkName(context));
    }
}
