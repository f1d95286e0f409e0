/*
 * Last step of password recovery: the user types a new password twice, and submitNewPassword
 * validates the pair locally. It then sends the password to ServerApi.resetPassword along with the
 * email-uid extra passed on by step two. The reply comes back on the handler: 310 shows a success
 * toast and finishes, while 309 shows an error toast. Finishing returns to step two, whose
 * onActivityResult then closes it as well.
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
import android.widget.Toast;

import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.api.ErrorMessages;
import com.ultraspeed.vpn1.R;

public class ForgetPwdStepThree extends Activity implements View.OnClickListener {

    EditText newPwdEdit, confirmPwdEdit;
    Button confirmButton;
    ImageButton backButton;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 309:
                    ErrorMessages.showToast(ForgetPwdStepThree.this, msg, R.string.forgetPwd_emailChnagePwdError);
                    break;
                case 310:
                    Toast.makeText(ForgetPwdStepThree.this, getResources().getString(R.string.forgetPwd_emailChnagePwdSuccess), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_step_three);
        backButton = (ImageButton) findViewById(R.id.fotgetPwdStepThree_bck_btn);
        backButton.setOnClickListener(this);
        newPwdEdit = (EditText) findViewById(R.id.newPwd_editText);
        confirmPwdEdit = (EditText) findViewById(R.id.confirmPwd_editText);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    public void submitNewPassword() {
        String newPwd = newPwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // Exactly one filled field counts as a mismatch before length is checked; when both are
        // empty, the flow falls through to the too-short message.
        if (newPwd.length() == 0 && confirmPwd.length() != 0 || newPwd.length() != 0 && confirmPwd.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotMatch), Toast.LENGTH_SHORT).show();
        } else {
            // Both fields need six or more characters; e.g. "abcde" twice gets the too-short
            // toast, while "abcdef" and "abcdeg" get the mismatch toast.
            if (newPwd.length() < 6) {
                Toast.makeText(this, getResources().getString(R.string.changePwd_pwdToShort), Toast.LENGTH_SHORT).show();
            } else if (confirmPwd.length() < 6) {
                Toast.makeText(this, getResources().getString(R.string.changePwd_pwdToShort), Toast.LENGTH_SHORT).show();
            } else if (!newPwd.equals(confirmPwd)) {
                Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotMatch), Toast.LENGTH_SHORT).show();
            } else {
                // The uid is the value step one took from the send-email reply and step two passed
                // along, and it identifies the account to the server.
                ServerApi.resetPassword(this, handler, newPwd, getIntent().getStringExtra("email-uid"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                submitNewPassword();
                break;
            case R.id.fotgetPwdStepThree_bck_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
