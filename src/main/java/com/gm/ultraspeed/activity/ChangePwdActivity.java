/*
 * Lets the user change a password. onClick sends the confirm button to submitNewPassword, which
 * checks the three fields locally and only then calls ServerApi.changePassword with this
 * activity's handler. The server result comes back as a Message on that handler. Code 308 shows a
 * success toast and closes the screen, while 307 shows an error toast through ErrorMessages with a
 * fallback string.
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

public class ChangePwdActivity extends Activity implements View.OnClickListener {
    private ImageButton backButton;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button confirmButton;
    /**
     * Created during construction on the main thread, so the server replies posted to it run where
     * toasts and finish() may be called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 308:
                    Toast.makeText(ChangePwdActivity.this, getResources().getString(R.string.changePwd_changeSuccess), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 307:
                    ErrorMessages.showToast(ChangePwdActivity.this, msg, R.string.changePwd_changeFailed);
                    break;
            }
        }
    };

    /**
     * The checks run in order. A filled new field with an empty confirm field, or the reverse,
     * reports a mismatch. All three fields must then have at least six characters, or the
     * too-short message is shown. Finally, new and confirm must match, and new must differ from
     * old. Example: old "abcdef", new "abc123", confirm "abc123" passes every check and goes to
     * the server.
     */
    public void submitNewPassword() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // Appending "" turns the Editable into a String, the same result as toString() on the
        // other two fields.
        String confirmPwd = confirmPwdEdit.getText() + "";
        if (newPwd.length() == 0 && confirmPwd.length() != 0 || newPwd.length() != 0 && confirmPwd.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotMatch), Toast.LENGTH_SHORT).show();
        } else if (oldPwd.length() > 5 && newPwd.length() > 5 && confirmPwd.length() > 5) {
            if (!newPwd.equals(confirmPwd)) {
                Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotMatch), Toast.LENGTH_SHORT).show();
            }
            else if (newPwd.equals(oldPwd)) {
                Toast.makeText(this, getResources().getString(R.string.changePwd_pwdNotRepet), Toast.LENGTH_SHORT).show();
            }else {
                ServerApi.changePassword(this, handler, oldPwd, newPwd);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.changePwd_pwdToShort), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        backButton = (ImageButton) findViewById(R.id.changePwd_back_btn);
        backButton.setOnClickListener(this);
        oldPwdEdit = (EditText) findViewById(R.id.oldPwd_editText);
        newPwdEdit = (EditText) findViewById(R.id.newPwd_editText);
        confirmPwdEdit = (EditText) findViewById(R.id.confirmPwd_editText);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                submitNewPassword();
                break;
            case R.id.changePwd_back_btn:
                finish();
        }
    }
}
