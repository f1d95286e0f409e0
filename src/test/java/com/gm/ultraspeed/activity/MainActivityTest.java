/*
 * Checks the parts of the main screen that follow system state and user actions, with the screen
 * set up through ScreenSteps.main() before each test. network() sets the shadow
 * ConnectivityManager's active NetworkInfo and broadcasts CONNECTIVITY_ACTION, so the screen
 * updates the network label, the logo text and the connect hint. The other tests check two things:
 * tapping the user id copies the username with a toast, and each drawer item starts its target
 * only after the drawer is closed.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.gm.ultraspeed.entity.User;
import com.ultraspeed.vpn1.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The main screen against the backend stand-in: the network line, copying the id, the drawer. */
public class MainActivityTest extends ScreenSteps {

    private MainActivity main;

    @Before
    public void build() throws Exception {
        // The activity held by the controller that main() returns is used by every check.
        main = main().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void network(int type, int subType, boolean connected) {
        // Arguments: detailed state, type, subtype, available, connected; the connected flag picks
        // both the state and the last argument.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, connected);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast makes the screen read the new info again; idle delivers it on the main
        // looper.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkLineAndConnectHintFollowTheNetwork() {
        // The SSID is set on the application context's WifiManager before the Wi-Fi network is
        // reported, so the label shows it and the logo text is empty.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals("HomeNet", text(R.id.netWorkTypeTextView));
        assertEquals("", text(R.id.newtWork_logo_TV));

        // A disconnected mobile network turns the hint to the red no-network text.
        network(ConnectivityManager.TYPE_MOBILE, 0, false);
        TextView hint = main.findViewById(R.id.connect_hint_btn);
        assertEquals(main.getString(R.string.hint_noNetWork), hint.getText().toString());
        assertEquals(main.getResources().getColor(R.color.main_red), hint.getCurrentTextColor());

        // A connected LTE network shows the 4G logo text and the network-status label, and the
        // hint returns to the default color.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(main.getString(R.string.main_NETWORN_4G), text(R.id.newtWork_logo_TV));
        assertEquals(main.getString(R.string.main_networkStatu), text(R.id.netWorkTypeTextView));
        assertEquals(main.getString(R.string.hint_clickToConnect), hint.getText().toString());
        assertEquals(main.getResources().getColor(R.color.main_connectTimeDefault), hint.getCurrentTextColor());
    }

    @Test
    public void tappingTheUserIdCopiesIt() throws Exception {
        // Waits until the field shows the user's name, so the copied text can be compared with it.
        until(() -> userId(main).getText().toString().equals(User.getInstance().getUsername()));
        userId(main).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(User.getInstance().getUsername(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.mian_toastCopyed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsOpenTheirScreensOnceClosed() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.drawer_nv);
        int[] items = {R.id.side_items_help, R.id.side_items_about, R.id.side_items_changePwd,
                R.id.side_items_likeUs, R.id.side_items_contactUs};
        Intent[] opened = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            // Clears earlier starts so each slot of opened records only this item's launch.
            shadowOf(main).clearNextStartedActivities();
            // The drawer opens and closes without animation, and the started activity is read only
            // after the close and an idle.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            drawer.closeDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            opened[i] = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(QAMainActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(ChangePwdActivity.class.getName(), opened[2].getComponent().getClassName());
        // "Like us" gives a VIEW intent whose id query parameter is the package name.
        assertEquals(Intent.ACTION_VIEW, opened[3].getAction());
        assertEquals(main.getPackageName(), opened[3].getData().getQueryParameter("id"));
        // "Contact us" wraps a mailto intent in EXTRA_INTENT.
        Intent mail = opened[4].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }
}
