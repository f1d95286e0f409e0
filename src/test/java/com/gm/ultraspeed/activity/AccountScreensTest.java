package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.Button;

import backend.BackendServer;

import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

import org.junit.Before;
import org.junit.Test;

/** Register, log in, reset a forgotten password and change it, each screen against the stand-in. */
public class AccountScreensTest extends ScreenSteps {

    @Before
    public void registerDevice() throws Exception {
        main();
    }

    @Test
    public void registerScreen() throws Exception {
        String email = account();
        untilToast(R.string.regist_registSuccess);
        // Registering the same email a second time must be refused, and the refusal does not close
        // the screen.
        RegistActivity again = register(email);
        untilToast(R.string.email_exist);
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginScreen() throws Exception {
        String email = account();
        LonginActivity wrong = login(email, "wrong-" + PW);
        untilToast(R.string.invalid_password);
        assertFalse(wrong.isFinishing());
        // A login screen that finishes is the sign of success; until polls it.
        until(login(email, PW)::isFinishing);
        // After a successful login the email and a nonempty access token are in the prefs under
        // these keys.
        assertEquals(email, PrefsUtils.getPref(app, "username "));
        assertNotEquals("", PrefsUtils.getPref(app, "access_token"));
    }

    @Test
    public void forgotPasswordScreens() throws Exception {
        String email = account();
        ForgetPwdStepOne one = start(ForgetPwdStepOne.class, null);
        type(one, R.id.email_editText, "x" + email);
        one.findViewById(R.id.nextStep_btn).performClick();
        untilToast(R.string.email_not_exist);
        type(one, R.id.email_editText, email);
        one.findViewById(R.id.nextStep_btn).performClick();
        // The intent step one started carries the email-uid extra that the later steps need.
        Intent toTwo = untilStarted();
        ForgetPwdStepTwo two = start(ForgetPwdStepTwo.class, toTwo);
        Button resend = two.findViewById(R.id.reSend_btn);
        // The resend button counts down; at "59s" it must not be clickable.
        until(() -> resend.getText().toString().equals("59s"));
        assertFalse(resend.isClickable());
        // A new password before the code is accepted: the server refuses it.
        Intent toThree = new Intent().putExtra("email-uid", toTwo.getStringExtra("email-uid"));
        ForgetPwdStepThree early = start(ForgetPwdStepThree.class, toThree);
        type(early, R.id.newPwd_editText, "newpass1");
        type(early, R.id.confirmPwd_editText, "newpass1");
        early.findViewById(R.id.confirm_btn).performClick();
        untilToast(R.string.verify_code_error);

        String code = BackendServer.verifyCode(email);
        // Changes only the first digit to make a wrong code: "123456" becomes "223456", and
        // "523456" becomes "123456", so it always differs from the real code.
        type(two, R.id.code_editText, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        two.findViewById(R.id.nextStep_btn).performClick();
        untilToast(R.string.verify_code_error);
        type(two, R.id.code_editText, code);
        two.findViewById(R.id.nextStep_btn).performClick();
        // Step three is started from the intent step two launched after the correct code.
        ForgetPwdStepThree three = start(ForgetPwdStepThree.class, untilStarted());
        type(three, R.id.newPwd_editText, "newpass1");
        type(three, R.id.confirmPwd_editText, "newpass1");
        three.findViewById(R.id.confirm_btn).performClick();
        until(three::isFinishing);
        untilToast(R.string.forgetPwd_emailChnagePwdSuccess);
        // Logging in with the new password proves the reset took effect.
        until(login(email, "newpass1")::isFinishing);
    }

    @Test
    public void changePasswordScreen() throws Exception {
        String email = account();
        until(login(email, PW)::isFinishing);
        ChangePwdActivity change = start(ChangePwdActivity.class, null);
        type(change, R.id.oldPwd_editText, "wrong-" + PW);
        type(change, R.id.newPwd_editText, "newpass1");
        type(change, R.id.confirmPwd_editText, "newpass1");
        change.findViewById(R.id.confirm_btn).performClick();
        // A wrong old password is refused by the server with its own toast.
        untilToast(R.string.invalid_password_old);
        type(change, R.id.oldPwd_editText, PW);
        change.findViewById(R.id.confirm_btn).performClick();
        until(change::isFinishing);
        untilToast(R.string.changePwd_changeSuccess);
        // The changed password now logs in.
        until(login(email, "newpass1")::isFinishing);
    }
}
