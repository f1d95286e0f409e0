/*
 * Second step of password recovery: the user enters the emailed code, and verifyCode checks that
 * it has six characters. It then sends the code with the email-uid extra to
 * ServerApi.verifyForgotCode, and a 306 reply opens ForgetPwdStepThree for a result. A resend
 * button calls sendForgotPassword again for the email-address extra and stays locked during a
 * 60-second countdown. A Timer thread posts one message per second to countdownHandler, which
 * updates the button on the main thread. When step three returns, this screen finishes so the flow
 * unwinds to step one, which then finishes too.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.api.ErrorMessages;
import com.ultraspeed.vpn1.R;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdStepTwo extends Activity implements View.OnClickListener {

    EditText codeEdit;
    Button resendButton, nextButton;
    ImageButton backButton;
    /**
     * Seconds left before a resend is allowed; each startCountdown resets it to 60.
     */
    private int countdownSeconds = 60;
    private Timer countdownTimer;
    private TextView sendHintView;

    /**
     * Each message takes off one second and shows the count; at zero it stops the timer,
     * re-enables and restyles the button, and restores its label. Because the first tick fires at
     * once, the button shows 59s right away and reaches zero about 59 seconds later.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownSeconds--;
            resendButton.setText(countdownSeconds + "s");
            if (countdownSeconds == 0) {
                countdownTimer.cancel();
                resendButton.setClickable(true);
                resendButton.setBackground(getDrawable(R.drawable.round_rectangle_small));
                resendButton.setText(getResources().getString(R.string.forgetPwd_emailResend));
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 297:
                    ErrorMessages.showToast(ForgetPwdStepTwo.this, msg, R.string.forgetPwd_emailResendError);
                    break;
                case 304:
                    Toast.makeText(ForgetPwdStepTwo.this, getString(R.string.forgetPwd_emailResendSuccess), Toast.LENGTH_SHORT).show();
                    break;
                case 305:
                    ErrorMessages.showToast(ForgetPwdStepTwo.this, msg, R.string.forgetPwd_emailCheckCodeError);
                    break;
                case 306:
                    Intent intent = new Intent(ForgetPwdStepTwo.this, ForgetPwdStepThree.class);
                    intent.putExtra("email-uid", getIntent().getStringExtra("email-uid"));
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    /**
     * Disables and greys the button before the timer starts, so it cannot be tapped while the
     * count runs.
     */
    public void startCountdown() {
        resendButton.setClickable(false);
        resendButton.setBackground(getDrawable(R.drawable.round_rectangle_small_gray));
        countdownSeconds = 60;
        countdownTimer = new Timer();
        // Zero delay and a 1000 ms period: the first tick runs immediately, then one follows each
        // second.
        countdownTimer.schedule(createCountdownTask(), 0, 1000L);

    }

    public TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a message, and all view changes
                // happen in countdownHandler on the main thread.
                countdownHandler.sendEmptyMessage(0);
            }
        };
    }


    public void verifyCode() {
        String codeStr = codeEdit.getText().toString();
        // Any length other than six shows the enter-code hint and sends nothing.
        if (codeStr.length() != 6) {
            Toast.makeText(this, getResources().getString(R.string.forgetPwd_emailCheckCode), Toast.LENGTH_SHORT).show();
            return;
        }
        ServerApi.verifyForgotCode(this, handler, codeStr, getIntent().getStringExtra("email-uid"));

    }

    public void resendEmail() {
        ServerApi.sendForgotPassword(this, handler, getIntent().getStringExtra("email-address"));
        startCountdown();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_step_two);
        backButton = (ImageButton) findViewById(R.id.fotgetPwdStepTwo_bck_btn);
        backButton.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.code_editText);
        resendButton = (Button) findViewById(R.id.reSend_btn);
        resendButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.nextStep_btn);
        nextButton.setOnClickListener(this);

        sendHintView = (TextView) findViewById(R.id.sendHint);
        // Appends the target address to the hint text already set by the layout.
        sendHintView.setText(sendHintView.getText().toString() + " " + getIntent().getStringExtra("email-address"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the first countdown once the views exist, because step one has just sent the
        // email.
        startCountdown();
    }


    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks are posted once the screen is gone.
        countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from step three closes this screen, whether or not the reset succeeded.
        if (requestCode == 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reSend_btn:
                resendEmail();
                break;
            case R.id.nextStep_btn:
                verifyCode();
                break;
            case R.id.fotgetPwdStepTwo_bck_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
