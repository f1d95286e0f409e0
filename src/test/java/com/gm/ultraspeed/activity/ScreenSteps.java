package com.gm.ultraspeed.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import backend.BackendServer;

import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.alarm.StatusPoller;
import com.gm.ultraspeed.customConponent.customView.CountDownTextView;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.pay.WechatPay;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.ultraspeed.vpn1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The screen tests' shared steps: the backend stand-in, a new device for each test, waiting for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenSteps {
    static final String PW = "secret1";
    private static final String SERIAL = Build.SERIAL;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newDevice() throws Exception {
        BackendServer.ensureStarted();
        // User's udid is Build.SERIAL, which ShadowBuild.setSerial leaves alone on SDK 35.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "screen-" + UUID.randomUUID());
        User.update(null);
        User.getInstance().setDevice_id(null);
    }

    @After
    public void restore() throws Exception {
        BuildScript.versionType = BuildScript.VersionType.OnlyGoogle;
        channel("e_s_googleplay");
        WechatPay.paying = false;
        WechatPay.payResult = 0;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", SERIAL);
        User.update(null);
        retireMainScreens();
    }

    /**
     * Each main screen's countdown keeps a timer posting to the main looper, and the screen stays a
     * VPN listener: stop both, so that no later test runs a stale screen's messages.
     */
    static void retireMainScreens() throws Exception {
        Field f = LocalVpnService.class.getDeclaredField("listeners");
        f.setAccessible(true);
        Field helper = CountDownTextView.class.getDeclaredField("countDownHelper");
        helper.setAccessible(true);
        for (Object listener : ((Map<?, ?>) f.get(null)).keySet()) {
            if (listener instanceof MainActivity) {
                MainActivity main = (MainActivity) listener;
                ((StatusPoller) helper.get(main.findViewById(R.id.remainTime))).stop();
                LocalVpnService.removeOnStatusChangedListener(main);
            }
        }
    }

    /** The manifest's CHANNEL meta-data, as AppInfoUtils.getChannel reads it. */
    void channel(String name) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", name);
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Waits for a toast with that text, then forgets the toasts so far. */
    void untilToast(int text) throws InterruptedException {
        until(() -> ShadowToast.showedToast(app.getString(text)));
        ShadowToast.reset();
    }

    Intent untilStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static TextView userId(Activity main) {
        return ((NavigationView) main.findViewById(R.id.drawer_nv)).getHeaderView(0).findViewById(R.id.userId_TV);
    }

    /** The main screen once its device registration (or GET user) has filled the header. */
    ActivityController<MainActivity> main() throws InterruptedException {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> userId(c.get()).length() > 0);
        return c;
    }

    RegistActivity register(String email) {
        RegistActivity r = start(RegistActivity.class, null);
        type(r, R.id.edt_email_regist, email);
        type(r, R.id.edt_pwd_regist_activity, PW);
        type(r, R.id.edt_pwd_confirm_regist_activity, PW);
        r.findViewById(R.id.btn_confirm_regist_activity).performClick();
        return r;
    }

    /** A new account, registered from its screen on the device that main() registered. */
    String account() throws InterruptedException {
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        until(register(email)::isFinishing);
        return email;
    }

    LonginActivity login(String email, String password) {
        LonginActivity l = start(LonginActivity.class, null);
        type(l, R.id.edt_email_login, email);
        type(l, R.id.edt_pwd_login, password);
        l.findViewById(R.id.btn_confirm_login_activity).performClick();
        return l;
    }
}
