package com.gm.ultraspeed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.b.a.b.e.c;
import com.b.a.b.g.a_2;
import com.b.a.b.g.b;
import com.ultraspeed.vpn1.R;

public class WXEntryActivity extends Activity implements b {

    private a_2 api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        api = com.b.a.b.g.c.a(this, "YOUR_WECHAT_APP_ID", false);
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent() on this reused instance would still return the
        // intent from onCreate.
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void a(com.b.a.b.d.a_2 req) {
        Toast.makeText(this, "openid = " + req.b, Toast.LENGTH_SHORT).show();
        // Only type 6 gets a second toast, and any other type shows just the first one.
        switch (req.a()) {
            case 6:
                Toast.makeText(this, "********************", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void a(com.b.a.b.d.b resp) {
        int result = 0;
        Toast.makeText(this, "openid = " + resp.d, Toast.LENGTH_SHORT).show();
        // The cast to c.a_2 happens only when a() returns 1.
        if (resp.a() == 1) {
            Toast.makeText(this, "code = " + ((c.a_2) resp).e, Toast.LENGTH_SHORT).show();
        }
        // This switches on the field a, not the a() method checked above. Any code other than 0,
        // -2 and -4 maps to errcode_unknown, so the initial 0 is never shown.
        switch (resp.a) {
            case 0:
                result = R.string.errcode_success;
                break;
            case -2:
                result = R.string.errcode_cancel;
                break;
            case -4:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // result holds a string resource id, so this overload looks up the text.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}
