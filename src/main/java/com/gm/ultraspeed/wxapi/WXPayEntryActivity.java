/*
 * Receives WeChat pay callbacks. Each intent, whether it arrives at creation or later through
 * onNewIntent, is handed to an IWXAPI that calls back onResp. onResp records the outcome in
 * WechatPay's static paying and payResult fields.
 */
package com.gm.ultraspeed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gm.ultraspeed.pay.WechatPay;
import com.ultraspeed.vpn1.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		Intent intent = getIntent();
		api.handleIntent(intent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent consistent with the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

    }

	@Override
    public void onResp(BaseResp resp) {
		// This runs for every response, before the type check, so paying becomes true even for
		// non-pay responses.
		WechatPay.paying = true;
		// pay response
		if (resp.getType() == 5) {
			// Only when getType() returns 5 is errCode stored and the activity finished; other
			// responses leave it open.
			WechatPay.payResult = resp.errCode;
            finish();
		}
	}
}
