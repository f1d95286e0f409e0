/*
 * Login screen: bindViews gives one shared click listener to four controls. Depending on the
 * control, the listener closes the screen, opens the forgot-password or registration screen, or
 * sends the email, password and current device id to ServerApi.loginAccessToken. The server reply
 * arrives on the handler. Code 294 parses the JSON in msg.obj into a LoginAndRegistEntity, copies
 * its user fields into the User singleton, saves the access token and those fields through
 * PrefsUtils, and finishes. Code 293 shows an error toast. The User singleton holds the account
 * data in memory, and PrefsUtils keeps a stored copy.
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

import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.api.ErrorMessages;
import com.gm.ultraspeed.entity.LoginAndRegistEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.util.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ultraspeed.vpn1.R;

public class LonginActivity extends Activity {


    ImageButton backButton;
    EditText emailEdit, pwdEdit;
    Button loginButton, registButton;
    TextView forgotPwdView;
    /**
     * One listener serves all four controls and picks its action by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.login_back_btn:
                LonginActivity.this.finish();
                break;
                case R.id.btn_forgotpwd_login:
                    Intent intent = new Intent(LonginActivity.this,ForgetPwdStepOne.class);
                    startActivity(intent);
                    break;
                case R.id.btn_regist_login_activity:
                    Intent registIntent = new Intent(LonginActivity.this ,RegistActivity.class);
                    startActivity(registIntent);
                    break;
                case R.id.btn_confirm_login_activity:
                    // The device id is whatever the User singleton holds at the moment of the tap;
                    // the email and password are sent as typed, with no local checks.
                    ServerApi.loginAccessToken(LonginActivity.this, handler, emailEdit.getText().toString(), pwdEdit.getText().toString(), User.getInstance().getDevice_id());
                    break;
            }
        }

    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 294:
                    String loginAndRegistEntity = msg.obj + "";
                    Gson gson = new Gson();
                    LoginAndRegistEntity loginAndRegistEntity1 = gson.fromJson(loginAndRegistEntity, new TypeToken<LoginAndRegistEntity>() {
                    }.getType());
                    // The singleton is filled first so the preference writes below can read the
                    // values back from it.
                    User.getInstance().setDevice_id(loginAndRegistEntity1.getUser_info().getDevice_id());
                    User.getInstance().setExpire_in(loginAndRegistEntity1.getUser_info().getExpire_in());
                    User.getInstance().setUid(loginAndRegistEntity1.getUser_info().getUid());
                    User.getInstance().setUsername(loginAndRegistEntity1.getUser_info().getUsername());
                    User.getInstance().setTrial(loginAndRegistEntity1.getUser_info().getTrial());

                    // Code that reads these values back must use exactly the key strings written
                    // here.
                    PrefsUtils.putPref(LonginActivity.this, "access_token", loginAndRegistEntity1.getAccess_token());
                    PrefsUtils.putPref(LonginActivity.this, "device_id", User.getInstance().getDevice_id());
                    PrefsUtils.putPref(LonginActivity.this, "expire_in", User.getInstance().getExpire_in());
                    PrefsUtils.putPref(LonginActivity.this, "uid", User.getInstance().getUid());
                    PrefsUtils.putPref(LonginActivity.this, "username ", User.getInstance().getUsername());
                    PrefsUtils.putPref(LonginActivity.this, "trail", User.getInstance().getTrial());
                    // Finishing returns to whichever screen opened login.
                    LonginActivity.this.finish();
                    break;
                case 293:
                    ErrorMessages.showToast(LonginActivity.this, msg, R.string.login_loginError);
                    break;
            }
        }
    };

    /**
     * Looks up each control in activity_longin and gives all four the shared listener; it must run
     * after setContentView, or findViewById finds nothing.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.login_back_btn);
        emailEdit = (EditText) findViewById(R.id.edt_email_login);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd_login);
        loginButton = (Button) findViewById(R.id.btn_confirm_login_activity);
        forgotPwdView = (TextView) findViewById(R.id.btn_forgotpwd_login);
        registButton = (Button) findViewById(R.id.btn_regist_login_activity);
        loginButton.setOnClickListener(clickListener);
        forgotPwdView.setOnClickListener(clickListener);
        registButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longin);
        bindViews();
    }
}
