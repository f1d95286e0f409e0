/*
 * Receives WeChat SDK callbacks. At creation and on each later intent, it passes the intent to an
 * IWXAPI built with a fixed app id string, and the API calls back onReq or onResp with this
 * activity as the handler. Both callbacks only show toasts. onReq shows the openid, plus a marker
 * for launch-by-WeChat requests. onResp shows the openid, the authorization code for auth
 * responses, and a message chosen from the error code.
 */
package com.gm.ultraspeed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ultraspeed.vpn1.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // The api field must be set here before the first handleIntent, because onNewIntent reuses
        // it without creating it again.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent so that later getIntent calls return this one instead of the
        // intent that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
        // Request types other than launch-by-WeChat leave the switch without a second toast.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                Toast.makeText(this, "********************", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT).show();
        // The cast to SendAuth.Resp happens only when getType() returns 1.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code, Toast.LENGTH_SHORT).show();
        }
        // This switches on the field errCode, not the getType() method checked above. Any code
        // other than 0, -2 and -4 maps to errcode_unknown, so the initial 0 is never shown.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // The result holds a string resource id, so this makeText overload loads the text from
        // resources.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}
