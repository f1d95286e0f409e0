package com.gm.ultraspeed.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gm.ultraspeed.entity.DeviceEntity;
import com.gm.ultraspeed.entity.GooglePayOrderEntity;
import com.gm.ultraspeed.entity.LoginAndRegistEntity;
import com.gm.ultraspeed.entity.SendEmailEntity;
import com.gm.ultraspeed.entity.ServerEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.entity.UserInfoEntity;
import com.gm.ultraspeed.entity.WXPayOrderEntity;
import com.gm.ultraspeed.util.PrefsUtils;
import com.gm.ultraspeed.util.StatisticsReporter;
import com.gm.ultraspeed.util.statisticalData.LunchReportJsonBean;
import com.google.gson.Gson;
import com.ultraspeed.vpn1.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The backend contract, through ServerApi / ApiClient against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };
    private DeviceEntity device;

    @Before
    public void registerDevice() throws Exception {
        BackendServer.ensureStarted();
        ServerApi.registerDevice(app, handler);
        device = gson.fromJson(reply(290), DeviceEntity.class);
        User.getInstance().setDevice_id(device.getDevice_id());
    }

    /** Idles the paused main looper until a message with that code arrives; returns its obj. */
    private String reply(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : replies) {
                if (m.what == what) {
                    replies.remove(m);
                    return (String) m.obj;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + ", got " + replies.size() + " others");
    }

    private LoginAndRegistEntity register(String email) throws InterruptedException {
        ServerApi.loginUser(app, handler, email, "secret1", device.getDevice_id(), "e_s_googleplay");
        return gson.fromJson(reply(296), LoginAndRegistEntity.class);
    }

    private static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    @Test
    public void deviceGetsTrialAndTokenGetsUser() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("0", device.getBuyed());
        assertTrue(Long.parseLong(device.getExpire_in()) > now);
        String email = newEmail();
        LoginAndRegistEntity reg = register(email);

        ServerApi.fetchUser(app, handler, device.getDevice_id());
        assertEquals(app.getString(R.string.unavail_user), reply(291));

        PrefsUtils.putPref(app, "access_token", reg.getAccess_token());
        ServerApi.fetchUser(app, handler, device.getDevice_id());
        UserInfoEntity user = gson.fromJson(reply(292), UserInfoEntity.class);
        assertEquals(reg.getUid(), user.getUid());
        assertEquals(email, user.getUsername());
        assertEquals(device.getExpire_in(), user.getExpire_in());
    }

    @Test
    public void accountErrorsReachTheirTexts() throws Exception {
        String email = newEmail();
        register(email);
        ServerApi.loginUser(app, handler, email, "secret1", device.getDevice_id(), "e_s_googleplay");
        assertEquals(app.getString(R.string.email_exist), reply(295));
        ServerApi.loginUser(app, handler, newEmail(), "secret1", device.getDevice_id(), "other");
        assertEquals(app.getString(R.string.unavail_channel), reply(295));

        ServerApi.loginAccessToken(app, handler, newEmail(), "secret1", device.getDevice_id());
        assertEquals(app.getString(R.string.email_not_exist), reply(293));
        ServerApi.loginAccessToken(app, handler, email, "wrong1", device.getDevice_id());
        assertEquals(app.getString(R.string.invalid_password), reply(293));
        ServerApi.loginAccessToken(app, handler, email, "secret1", device.getDevice_id());
        PrefsUtils.putPref(app, "access_token", gson.fromJson(reply(294), LoginAndRegistEntity.class).getAccess_token());

        ServerApi.changePassword(app, handler, "wrong1", "secret2");
        assertEquals(app.getString(R.string.invalid_password_old), reply(307));
        ServerApi.changePassword(app, handler, "secret1", "secret2");
        reply(308);
        ServerApi.loginAccessToken(app, handler, email, "secret2", device.getDevice_id());
        reply(294);
    }

    @Test
    public void forgotPasswordSendVerifyReset() throws Exception {
        ServerApi.sendForgotPassword(app, handler, newEmail());
        assertEquals(app.getString(R.string.email_not_exist), reply(297));
        String email = newEmail();
        String uid = register(email).getUid();

        ServerApi.sendForgotPassword(app, handler, email);
        SendEmailEntity sent = gson.fromJson(reply(304), SendEmailEntity.class);
        assertEquals(uid, sent.getUid());
        ServerApi.resetPassword(app, handler, "secret3", uid);
        assertEquals(app.getString(R.string.verify_code_error), reply(309));
        String code = BackendServer.verifyCode(email);
        ServerApi.verifyForgotCode(app, handler, code.equals("000000") ? "000001" : "000000", uid);
        assertEquals(app.getString(R.string.verify_code_error), reply(305));
        ServerApi.verifyForgotCode(app, handler, code, uid);
        reply(306);
        ServerApi.resetPassword(app, handler, "secret3", uid);
        reply(310);
        ServerApi.loginAccessToken(app, handler, email, "secret3", device.getDevice_id());
        reply(294);
    }

    @Test
    public void serverFetchConnectDisconnectAndExpiry() throws Exception {
        ServerApi.fetchServers(app, handler);
        ServerEntity server = gson.fromJson(reply(262), ServerEntity.class);
        assertEquals(device.getDevice_id(), server.getDevice_id());
        assertNotNull(server.getHostname());

        ServerApi.connectServer(app, handler, "wrong", server.getServer_port(), server.getServer_id());
        assertEquals(app.getString(R.string.unavail_server_pass), reply(263));
        ServerApi.connectServer(app, handler, server.getServer_pass(), server.getServer_port(), server.getServer_id());
        reply(264);
        List<String> connections = BackendServer.connections();
        assertEquals(device.getDevice_id(), connections.get(connections.size() - 1));
        ServerApi.fetchServersAfterDelay(app, handler);
        reply(266);
        List<String> disconnections = BackendServer.disconnections();
        assertEquals(device.getDevice_id(), disconnections.get(disconnections.size() - 1));

        String email = newEmail();
        PrefsUtils.putPref(app, "access_token", register(email).getAccess_token());
        BackendServer.expireAccount(email);
        ServerApi.fetchServers(app, handler);
        assertEquals(app.getString(R.string.user_expired), reply(261));
    }

    @Test
    public void ordersStayUnpaidUntilBillingSaysPaid() throws Exception {
        ServerApi.createPreorder(app, handler, "2", "com.ultraspeed.vpn1.product.dy.30days");
        GooglePayOrderEntity google = gson.fromJson(reply(274), GooglePayOrderEntity.class);
        assertEquals("com.ultraspeed.vpn1.product.dy.30days", google.getProduct());
        ServerApi.verifyOrder(app, handler, google.getOrder_id(), "token");
        reply(275);
        ServerApi.verifyAndroidReceipt(app, handler, "com.ultraspeed.vpn1.product.dy.30days", "token");
        reply(345);

        // Paid on a device of its own, so that the shared test device keeps its trial.
        String serial = Build.SERIAL;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "paid-" + UUID.randomUUID());
        User.update(null);
        BackendServer.setPaid(true);
        try {
            ServerApi.registerDevice(app, handler);
            DeviceEntity paid = gson.fromJson(reply(290), DeviceEntity.class);
            User.getInstance().setDevice_id(paid.getDevice_id());
            ServerApi.createPreorder(app, handler, "4", "com.gm.ultraspeed.product.30days");
            WXPayOrderEntity wx = gson.fromJson(reply(274), WXPayOrderEntity.class);
            assertNotNull(wx.getWx_param().getPrepay_id());
            ServerApi.verifyOrder(app, handler, wx.getOrder_id(), "");
            reply(276);
            ServerApi.registerDevice(app, handler);
            DeviceEntity after = gson.fromJson(reply(290), DeviceEntity.class);
            assertEquals("1", after.getBuyed());
            assertEquals(Long.parseLong(paid.getExpire_in()) + 30 * 86400L, Long.parseLong(after.getExpire_in()));
        } finally {
            BackendServer.setPaid(false);
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
            User.update(null);
            User.getInstance().setDevice_id(device.getDevice_id());
        }
    }

    @Test
    public void launchReportOffersNewerVersionToDownload() throws Exception {
        StatisticsReporter.sendLaunchStatistics(app, handler);
        LunchReportJsonBean report = gson.fromJson(reply(280), LunchReportJsonBean.class);
        LunchReportJsonBean.Update update = report.getUpdate();
        assertNotNull(update);
        assertTrue(Integer.parseInt(update.getVer()) > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        try (InputStream in = new URL(update.getUrl()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
