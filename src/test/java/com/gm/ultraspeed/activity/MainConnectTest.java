package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gm.ultraspeed.StartApp;
import com.gm.ultraspeed.api.ApiClient;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.shadowsocks.ProxyServer;
import com.gm.ultraspeed.shadowsocks.TunTraffic;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.util.PrefsUtils;
import com.gm.ultraspeed.util.TimeUtils;
import com.gm.ultraspeed.util.TimeoutConfig;
import com.ultraspeed.vpn1.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import backend.BackendServer;
import tun.ShadowVpnServiceBuilder;

/** The connect flow from the main screen's button, against the backend stand-in and ss-server. */
@RunWith(RobolectricTestRunner.class)
public class MainConnectTest {

    /**
     * The host starts the services the screen asks for, such as the VPN service, which Robolectric
     * only records on its own.
     */
    private final StartApp.Host host = new StartApp.Host();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private String deviceId;
    /**
     * Device id and expiry as they were before the test; tests change both, and tearDown restores
     * them.
     */
    private String[] saved;
    /**
     * The timeout before the test, restored in tearDown because one test changes it.
     */
    private long timeout;

    @Before
    public void setUp() throws Exception {
        timeout = TimeoutConfig.getTimeoutMillis();
        saved = new String[]{User.getInstance().getDevice_id(), User.getInstance().getExpire_in()};
        BackendServer.ensureStarted();
        ProxyServer.ensureStarted();
        ShadowVpnServiceBuilder.reset();
        // A null prepare result means consent was already given; tests set an intent when they
        // need the consent step.
        ShadowVpnService.setPrepareResult(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits until the remaining time shows a colon-separated value before the device id is
        // read.
        await(() -> text(R.id.remainTime).contains(":"));
        deviceId = User.getInstance().getDevice_id();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.rewriteReplies(null);
        ScreenSteps.retireMainScreens();
        // Stops a running tunnel and waits for it, so the next test starts with none.
        if (LocalVpnService.Instance != null) {
            LocalVpnService.Instance.disconnectVPN();
            await(() -> !LocalVpnService.IsRunning);
        }
        LocalVpnService.Instance = null;
        LocalVpnService.ActiveCloseProtect = false;
        LocalVpnService.ProxyUrl = null;
        ShadowVpnServiceBuilder.reset();
        TimeoutConfig.setTimeoutMillis(timeout);
        User.getInstance().setDevice_id(saved[0]);
        User.getInstance().setExpire_in(saved[1]);
    }

    /** Runs the host (main looper, started services) until done holds, for up to 15 s. */
    private void await(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 50 ms, which is 15 s; the condition is checked before each round,
        // so a condition already true returns at once.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.run(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tap() {
        main.findViewById(R.id.connect_button).performClick();
    }

    private void assertHint(int text, int color) {
        assertEquals(main.getString(text), text(R.id.connect_hint_btn));
        assertEquals(main.getColor(color), ((TextView) main.findViewById(R.id.connect_hint_btn)).getCurrentTextColor());
    }

    /** The look of the ring, the logo's shown layer and the connect button. */
    private void assertLook(int ring, int logo) {
        assertEquals(ring, main.findViewById(R.id.rscircle).getVisibility());
        // Tells which drawable the logo layer's background was built from.
        assertEquals(logo, shadowOf(main.findViewById(R.id.logo_layer2).getBackground()).getCreatedFromResId());
        // The button stays enabled in every look this test checks.
        assertTrue(main.findViewById(R.id.connect_button).isEnabled());
    }

    private IntentForResult consentAsked() throws Exception {
        // Waits for the consent activity started for a result; the screen must ask with request
        // code 1985.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1985, consent.requestCode);
        return consent;
    }

    /** With consent given before: tap, and wait for the connected look. */
    private void connect() throws Exception {
        int before = BackendServer.connections().size();
        tap();
        await(() -> BackendServer.connections().size() > before
                && text(R.id.connect_hint_btn).equals(main.getString(R.string.hint_connecting)));
        assertTrue(LocalVpnService.IsRunning);
    }

    @Test(timeout = 60000)
    public void connectAsksConsentStartsTheTunnelReportsItAndCarriesTraffic() throws Exception {
        // A non-null prepare result makes the screen ask for consent first.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        tap();
        // The starting hint shows right after the tap, before any consent.
        assertHint(R.string.hint_strting, R.color.main_connectTimeDefault);
        // Cancelling consent returns to the idle look and leaves no tunnel end.
        shadowOf(main).receiveResult(consentAsked().intent, Activity.RESULT_CANCELED, null);
        assertHint(R.string.hint_clickToConnect, R.color.main_connectTimeDefault);
        assertLook(View.INVISIBLE, R.drawable.connect_blue);
        assertNull(ShadowVpnServiceBuilder.otherEnd(0));

        int before = BackendServer.connections().size();
        tap();
        IntentForResult consent = consentAsked();
        // Cleared before the OK result, so any later prepare call sees consent as given.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        await(() -> text(R.id.connect_hint_btn).equals(main.getString(R.string.hint_connecting)));
        assertEquals(ProxyServer.proxyUrl(), LocalVpnService.ProxyUrl);
        assertTrue(LocalVpnService.IsRunning);
        // Exactly one new connection, logged under this device's id.
        assertEquals(Arrays.asList(deviceId), BackendServer.connections().subList(before, before + 1));
        assertHint(R.string.hint_connecting, R.color.main_connectTimeDefault);
        assertLook(View.VISIBLE, R.drawable.connect_green);
        assertEquals(main.getString(R.string.cur_connect_last_time), text(R.id.connect_last_time_hint));
        // Fixed-width HH:MM:SS text compares correctly as a string: "00:00:00" is below
        // "00:00:01", so this waits for the clock to tick.
        await(() -> text(R.id.connect_last_time).compareTo("00:00:01") >= 0);

        // Sends an HTTP request through the tunnel's other end to the first configured address;
        // the reply must be a 200 ending with the sent body.
        String text = TunTraffic.httpThroughTunnel(ShadowVpnServiceBuilder.otherEnd(5000),
                ShadowVpnServiceBuilder.config().addresses.get(0).getAddress(), "hello through the tunnel");
        assertTrue(text, text.startsWith("HTTP/1.1 200") && text.endsWith("hello through the tunnel"));
    }

    @Test(timeout = 60000)
    public void aServerReplyThatCannotBeReadEndsTheConnectAttempt() throws Exception {
        // a Wi-Fi login page in place of any JSON; a notice line before the server's JSON
        List<UnaryOperator<String>> replies = Arrays.asList(reply -> "<html><body>Sign in to this Wi-Fi</body></html>",
                reply -> "Notice: Undefined index: uid\n" + reply);
        String failed = main.getString(R.string.mian_toastGetServerFailed);
        for (UnaryOperator<String> reply : replies) {
            // Each round sets its own rewrite and clears the toast record, so only this round's
            // toast can pass the wait.
            BackendServer.rewriteReplies(reply);
            ShadowToast.reset();
            tap();
            await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertHint(R.string.hint_clickToConnect, R.color.main_connectTimeDefault);
            assertLook(View.INVISIBLE, R.drawable.connect_blue);
            assertFalse(LocalVpnService.IsRunning);
        }
    }

    @Test(timeout = 60000)
    public void tappingAgainDisconnectsAndReportsIt() throws Exception {
        connect();
        int before = BackendServer.disconnections().size();
        tap();
        // The stopping hint shows right after the second tap.
        assertHint(R.string.hint_stopping, R.color.main_connectTimeDefault);
        await(() -> BackendServer.disconnections().size() > before
                && text(R.id.connect_hint_btn).equals(main.getString(R.string.hint_clickToConnect)));
        assertFalse(LocalVpnService.IsRunning);
        // The disconnect is logged under the same device id as the connect.
        assertEquals(deviceId, BackendServer.disconnections().get(before));
        assertHint(R.string.hint_clickToConnect, R.color.main_connectTimeDefault);
        assertLook(View.INVISIBLE, R.drawable.connect_blue);
        assertEquals(main.getString(R.string.pre_connect_last_time), text(R.id.connect_last_time_hint));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A disconnect by the user leaves no notification, unlike a revoke.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test(timeout = 60000)
    public void revokedTunnelShowsTheInterruptedLookAndNotification() throws Exception {
        connect();
        // Calls onRevoke directly, as the system would when it takes the VPN away.
        LocalVpnService.Instance.onRevoke();
        await(() -> text(R.id.connect_hint_btn).equals(main.getString(R.string.hint_retryConnect)));
        assertFalse(LocalVpnService.IsRunning);
        assertHint(R.string.hint_retryConnect, R.color.main_red);
        assertLook(View.INVISIBLE, R.drawable.connect_red);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 513 must carry the retry title.
        Notification notification = shadowOf(nm).getNotification(513);
        assertEquals(main.getString(R.string.hint_retryConnect), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test(timeout = 60000)
    public void failedConnectionReportRetriesWithGrowingTimeoutsThenGivesUp() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        tap();
        IntentForResult consent = consentAsked();
        // From here the stand-in knows the device no more, so it refuses each report.
        User.getInstance().setDevice_id("0");
        // The list below starts at this value, so every later entry is a timeout the retries set.
        TimeoutConfig.setTimeoutMillis(20000);
        ShadowVpnService.setPrepareResult(null);
        // Each retry sets the timeout while the screen's handler takes a reply: note it right after.
        final List<Long> timeouts = new ArrayList<>(Arrays.asList(20000L));
        // Wraps the screen's handler: the real handling runs first, then the timeout is noted, and
        // only a change adds a new entry.
        final Handler screen = main.handler;
        main.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                screen.handleMessage(msg);
                long now = TimeoutConfig.getTimeoutMillis();
                if (now != timeouts.get(timeouts.size() - 1)) {
                    timeouts.add(now);
                }
            }
        };
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        String refused = main.getString(R.string.invalid_device);
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Four retries with timeouts of 2, 4, 6 and 8 s, and the timeout at 2 s again by the time
        // the refusal toast shows.
        assertEquals(Arrays.asList(20000L, 2000L, 4000L, 6000L, 8000L, 2000L), timeouts);
        // The button is enabled again once the retries have given up.
        await(() -> main.findViewById(R.id.connect_button).isEnabled());
        assertFalse(LocalVpnService.IsRunning);
        assertHint(R.string.hint_clickToConnect, R.color.main_connectTimeDefault);
    }

    @Test(timeout = 60000)
    public void anExpiredTimeAfterTheUnlimitedTextStopsTheVpn() throws Exception {
        connect();
        TextView remain = main.findViewById(R.id.remainTime);
        // First shows the text for "-1", then a time one second in the past; the VPN must stop
        // after the second text.
        User.getInstance().setExpire_in("-1");
        remain.setText(TimeUtils.formatRemainingTime(main, "-1"));
        User.getInstance().setExpire_in(String.valueOf(System.currentTimeMillis() / 1000 - 1));
        remain.setText(TimeUtils.formatRemainingTime(main, User.getInstance().getExpire_in()));
        await(() -> !LocalVpnService.IsRunning);
        assertEquals("00:00:00", text(R.id.remainTime));
    }

    @Test(timeout = 60000)
    public void timeRunningOutStopsTheVpnAndAnExpiredUserGetsTheStore() throws Exception {
        connect();
        // A random 8-character local part, so each run registers a new address.
        String email = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        List<NameValuePair> form = new ArrayList<>(Arrays.<NameValuePair>asList(new BasicNameValuePair("email", email),
                new BasicNameValuePair("password", "secret1"), new BasicNameValuePair("device_id", deviceId),
                new BasicNameValuePair("channel", "e_s_googleplay")));
        // Registers through the API and stores the returned token, so the screen's next refresh
        // reads this account.
        PrefsUtils.putPref(main, "access_token", new JSONObject(ApiClient.doPost("user", form)).getString("access_token"));
        BackendServer.expireAccount(email);
        int before = BackendServer.disconnections().size();
        // Pausing and resuming makes the screen refresh the account and find it expired.
        controller.pause().resume();
        await(() -> !LocalVpnService.IsRunning && BackendServer.disconnections().size() > before
                && text(R.id.connect_hint_btn).equals(main.getString(R.string.hint_clickToConnect)));
        assertEquals("00:00:00", text(R.id.remainTime));

        // Tapping while expired must start no connection: the count is the same after a second of
        // host time.
        int connections = BackendServer.connections().size();
        tap();
        host.run(1000);
        assertHint(R.string.hint_clickToConnect, R.color.main_connectTimeDefault);
        assertEquals(connections, BackendServer.connections().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.user_expired), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the store.
        assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
