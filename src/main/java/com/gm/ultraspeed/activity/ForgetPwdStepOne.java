/*
 * First step of password recovery: the user enters an email, and sendVerificationEmail checks its
 * format with a regular expression before asking ServerApi.sendForgotPassword to send a code. The
 * reply arrives on the handler. Code 304 parses the JSON in msg.obj into a SendEmailEntity and
 * opens ForgetPwdStepTwo with the uid and address as extras, while 297 shows an error toast. Step
 * two is started for a result with request code 0, and onActivityResult closes this screen when
 * that request returns, so the recovery chain unwinds past step one.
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
import android.widget.Toast;

import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.api.ErrorMessages;
import com.gm.ultraspeed.entity.SendEmailEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ultraspeed.vpn1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdStepOne extends Activity implements View.OnClickListener {

    private EditText emailEdit;
    private Button nextButton;
    private ImageButton backButton;
    private List<Activity> activities = new ArrayList<>();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 297:
                    ErrorMessages.showToast(ForgetPwdStepOne.this, msg, R.string.forgetPwd_emailSendError);
                    break;
                case 304:
                    Intent intent = new Intent(ForgetPwdStepOne.this, ForgetPwdStepTwo.class);
                    // Concatenating "" turns msg.obj into its string form before Gson parses it as
                    // JSON.
                    String emailEntityStr = msg.obj + "";
                    Gson gson = new Gson();
                    SendEmailEntity email = gson.fromJson(emailEntityStr, new TypeToken<SendEmailEntity>() {
                    }.getType());
                    activities.add(ForgetPwdStepOne.this);
                    // Step two relies on these two extra keys: it sends the uid with the code and
                    // resends mail to the address.
                    intent.putExtra("email-uid", email.getUid());
                    intent.putExtra("email-address", email.getEmail());
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };


    private boolean isValidEmail(String email) {
        Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = emailPattern.matcher(email);
        return m.matches();
    }

    public void sendVerificationEmail() {
        String emailStr = emailEdit.getText().toString();
        if (!isValidEmail(emailStr)) {
            Toast.makeText(this, getResources().getString(R.string.forgetPwd_emailFormatError), Toast.LENGTH_SHORT).show();
        } else {
            ServerApi.sendForgotPassword(this, handler, emailStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_step_one);
        backButton = (ImageButton) findViewById(R.id.fotgetPwdStepOne_bck_btn);
        backButton.setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.email_editText);
        nextButton = (Button) findViewById(R.id.nextStep_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any return from step two, including a back press,
        // closes this screen.
        if (requestCode == 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep_btn:
                sendVerificationEmail();
                break;
            case R.id.fotgetPwdStepOne_bck_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
