package com.gm.ultraspeed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.b.a.b.g.a_2;
import com.b.a.b.g.b;
import com.gm.ultraspeed.pay.WechatPay;
import com.ultraspeed.vpn1.R;

public class WXPayEntryActivity extends Activity implements b {

	private a_2 api;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		api = com.b.a.b.g.c.a(this, "YOUR_WECHAT_APP_ID", false);

		Intent intent = getIntent();
		api.a(intent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current when an existing instance receives a new intent.
		setIntent(intent);
		api.a(intent, this);
	}

	@Override
	public void a(com.b.a.b.d.a_2 req) {

    }

	@Override
    public void a(com.b.a.b.d.b resp) {
		// This is set on every response, before the type is checked.
		WechatPay.paying = true;
		// pay response
		if (resp.a() == 5) {
			// Only when a() returns 5 is the field a stored and the activity finished; other
			// responses leave it open.
			WechatPay.payResult = resp.a;
            finish();
		}
	}
}
