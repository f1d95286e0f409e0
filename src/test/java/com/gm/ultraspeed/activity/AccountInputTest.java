/*
 * Runs each account screen's submit button over a table of field values and sorts every input into
 * one of two outcomes: stopped on the screen, or passed on to the request. Every case goes through
 * check. It fills the fields in order, clears both the toast record and ApiClient.appContext, and
 * taps the button. A rejection must show its toast and leave appContext null. A sent request must
 * show no toast and leave appContext pointing at the activity. Each test opens one screen with
 * open and reuses it for all its cases, so every case depends on check resetting that state first.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.gm.ultraspeed.api.ApiClient;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/**
 * The account screens' input checks: a bad input shows its toast and sends nothing (every
 * ServerApi call starts with ApiClient.init), a good one goes on to the request.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInputTest {
    /**
     * A well-formed address, used wherever the email must pass so that a later field decides the
     * outcome.
     */
    private static final String MAIL = "uitest.b@mail.com";
    /**
     * The two password toasts shared by the register, forgot-password and change-password screens.
     */
    private static final int NOT_MATCH = R.string.changePwd_pwdNotMatch;
    private static final int SHORT = R.string.changePwd_pwdToShort;

    /** Types the values into the fields, taps the button, expects the toast (0: the request). */
    private static void check(Activity a, int button, int[] fields, int toast, String... values)
            throws InterruptedException {
        // Values pair with fields by index, so each call passes at least as many values as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        // Both resets come before the tap so only this tap's toast and this tap's request can be
        // seen; without the second, an earlier case's request would leave appContext set and mask
        // a rejection.
        ShadowToast.reset();
        ApiClient.appContext = null;
        // Snapshot of live threads, so threads started by the tap can be told apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.findViewById(button).performClick();
        // A toast id of 0 is the marker for "no toast, the request goes out".
        if (toast == 0) {
            assertNull(ShadowToast.getLatestToast());
            assertSame(a, ApiClient.appContext);
            // The request's thread and its reply end here, not in a later test.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only new non-daemon threads are joined, each for at most 10 s, so a hung request
                // cannot stall the run for ever.
                if (!before.contains(t) && !t.isDaemon()) {
                    t.join(10000);
                }
            }
            // Runs the reply's callbacks posted to the main thread while this screen is still the
            // one under test.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
            // A rejected input must not have reached the request, so appContext stays as reset.
            assertNull(ApiClient.appContext);
        }
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void register() throws InterruptedException {
        Activity a = open(RegistActivity.class);
        int b = R.id.btn_confirm_regist_activity;
        int[] f = {R.id.edt_email_regist, R.id.edt_pwd_regist_activity, R.id.edt_pwd_confirm_regist_activity};
        check(a, b, f, R.string.forgetPwd_emailFormatError, "", "123456", "123456");
        check(a, b, f, R.string.forgetPwd_emailFormatError, "uitest@mail", "123456", "123456");
        // Read together, these cases expect the following: an empty password reports a mismatch, a
        // 5-character password or confirmation reports too short even when the two differ, and two
        // equal 6-character values are sent.
        check(a, b, f, NOT_MATCH, MAIL, "", "123456");
        check(a, b, f, SHORT, MAIL, "12345", "123456");
        check(a, b, f, SHORT, MAIL, "123456", "12345");
        check(a, b, f, NOT_MATCH, MAIL, "123456", "654321");
        check(a, b, f, 0, MAIL, "123456", "123456");
    }

    @Test
    public void forgotPasswordEmail() throws InterruptedException {
        Activity a = open(ForgetPwdStepOne.class);
        int[] f = {R.id.email_editText};
        // An address with no "@" is refused before any request.
        check(a, R.id.nextStep_btn, f, R.string.forgetPwd_emailFormatError, "uitest.mail.com");
        check(a, R.id.nextStep_btn, f, 0, MAIL);
    }

    @Test
    public void forgotPasswordCode() throws InterruptedException {
        Activity a = open(ForgetPwdStepTwo.class);
        int[] f = {R.id.code_editText};
        // Five digits give the code-format toast; six digits are sent.
        check(a, R.id.nextStep_btn, f, R.string.forgetPwd_emailCheckCode, "12345");
        check(a, R.id.nextStep_btn, f, 0, "123456");
    }

    @Test
    public void forgotPasswordNewPassword() throws InterruptedException {
        Activity a = open(ForgetPwdStepThree.class);
        int[] f = {R.id.newPwd_editText, R.id.confirmPwd_editText};
        // An empty confirmation alone reports a mismatch, but both fields empty report too short.
        check(a, R.id.confirm_btn, f, NOT_MATCH, "123456", "");
        check(a, R.id.confirm_btn, f, SHORT, "", "");
        check(a, R.id.confirm_btn, f, SHORT, "123456", "12345");
        check(a, R.id.confirm_btn, f, NOT_MATCH, "123456", "654321");
        check(a, R.id.confirm_btn, f, 0, "123456", "123456");
    }

    @Test
    public void changePassword() throws InterruptedException {
        Activity a = open(ChangePwdActivity.class);
        int[] f = {R.id.oldPwd_editText, R.id.newPwd_editText, R.id.confirmPwd_editText};
        check(a, R.id.confirm_btn, f, NOT_MATCH, "oldpass", "", "newpass");
        // A 3-character old password also gets the too-short toast.
        check(a, R.id.confirm_btn, f, SHORT, "old", "newpass", "newpass");
        check(a, R.id.confirm_btn, f, NOT_MATCH, "oldpass", "newpass", "newpas2");
        // A new password equal to the old one has its own toast even though all lengths and the
        // confirmation are fine.
        check(a, R.id.confirm_btn, f, R.string.changePwd_pwdNotRepet, "oldpass", "oldpass", "oldpass");
        check(a, R.id.confirm_btn, f, 0, "oldpass", "newpass", "newpass");
    }
}
