/*
 * Registration screen that takes an email, a password and its confirmation, checks them locally,
 * and then calls ServerApi.registerUser with the device id from User and the fixed value "2". The
 * server result comes back as a Handler message. Message 295 shows an error toast through
 * ErrorMessages. Message 296 parses the reply with Gson, shows a success toast and closes the
 * screen. validateInput fills the email and password fields that the register call reads, so it
 * has to run before that call.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.ultraspeed.api.ErrorMessages;
import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.entity.LoginAndRegistEntity;
import com.gm.ultraspeed.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ultraspeed.vpn1.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号注册页面
 */
public class RegistActivity extends Activity {
    //返回键按钮
    ImageView backButton;
    //用户邮箱密码输入框，确认密码,和确认按钮
    EditText emailEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    Button confirmButton;

    /**
     * These fields are refreshed by validateInput on each confirm tap and read by the register
     * call straight after it.
     */
    String email;
    String password;
    String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initViews();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // The view is cast to ImageButton, so the layout must hold an ImageButton with this id.
        backButton = (ImageButton) findViewById(R.id.regist_back_btn);
        emailEdit = (EditText) findViewById(R.id.edt_email_regist);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd_regist_activity);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_pwd_confirm_regist_activity);
        confirmButton = (Button) findViewById(R.id.btn_confirm_regist_activity);

        // Both buttons share one listener, which tells them apart by view id.
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.regist_back_btn:
                    finish();
                    break;
                case R.id.btn_confirm_regist_activity:
                    // The register call runs only when every check passes. Its answer arrives
                    // later on resultHandler, so the screen stays open until a 295 or 296 message
                    // is handled.
                    if(validateInput()) {
                        //调用接口，开始注册
                        ServerApi.registerUser(RegistActivity.this, resultHandler, email, password, User.getInstance().getDevice_id(), "2");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The handler is created during activity construction on the main thread, so handleMessage
     * runs on that thread and can show toasts and finish the activity. Any message code other than
     * 295 and 296 is ignored.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 295:
                    ErrorMessages.showToast(RegistActivity.this, msg, R.string.regist_registError);
                    break;
                case 296:
                    {
                        Gson gson = new Gson();
                        LoginAndRegistEntity loginAndRegistEntity = gson.fromJson("" + msg.obj, new TypeToken<LoginAndRegistEntity>() {
                        }.getType());
                        //注册成功的提示语
                        Toast.makeText(RegistActivity.this,getString(R.string.regist_registSuccess),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用于匹配邮箱的正则表达式
     */
    private static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    /**
     * 验证输入合法性
     */
    private boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The checks run in a fixed order and only the first failure shows a toast: email format,
     * exactly one of the two passwords empty, password under 6 characters, confirmation under 6
     * characters, and finally the two not being equal. For example, "abc12" typed twice gives the
     * too-short message, and "abcdef" with "abcdeg" gives the mismatch message.
     */
    private boolean validateInput() {
        boolean isInputValid = false;
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();
        if (!isEmailValid(email)) {
            //邮箱格式不正确
            Toast.makeText(this, getResources().getString(R.string.forgetPwd_emailFormatError), Toast.LENGTH_SHORT).show();
        } else if ((password.length()==0&&confirmPassword.length()!=0)||(password.length()!=0&&confirmPassword.length()==0)){
            //两次密码不匹配
            Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotMatch), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            //密码长度小于6位
            Toast.makeText(this,getResources().getString(R.string.changePwd_pwdToShort),Toast.LENGTH_SHORT).show();
        }else if(confirmPassword.length()<6){
            //密码长度小于6位
            Toast.makeText(this,getResources().getString(R.string.changePwd_pwdToShort),Toast.LENGTH_SHORT).show();
        }else if(!password.equals(confirmPassword)){
            //两次密码不匹配
            Toast.makeText(this,getResources().getString(R.string.changePwd_pwdNotMatch),Toast.LENGTH_SHORT).show();
        } else {
            isInputValid = true;
        }
        return isInputValid;
    }
}
