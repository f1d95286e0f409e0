/*
 * Sends app payments through the WeChat open SDK. register creates the API object and registers
 * the app id, so it must run before startPay. createOrder asks the server for a preorder with pay
 * type "4". startPay takes the nonce and prepay id from the returned order and sends a signed
 * PayReq. The outcome is read from the static fields paying and payResult, which nothing in this
 * class sets to a new result; getResultMessage maps payResult to a key, and notifyPayResult posts
 * 312 once while paying is true.
 */
package com.gm.ultraspeed.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.entity.BasePayOrderEntity;
import com.gm.ultraspeed.entity.WXPayOrderEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ultraspeed.vpn1.R;

import java.security.MessageDigest;

public class WechatPay {
    private Context context = null;
    private IWXAPI api;

    public static boolean paying = false;
    public static int payResult = 0;

    private Handler handler;

    public WechatPay(Context context) {
        this.context = context;
    }

    /**
     * Only the low 8 bits of each char are hashed, so chars above 0xFF lose their high byte. The
     * result is 32 lower-case hex digits, and bytes below 0x10 are zero-padded, e.g. 0x0a gives
     * "0a". It returns "" if MD5 is unavailable.
     */
    public static String md5(String string) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        // 每个字符只取低8位
        char[] chars = string.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] hash = md5.digest(bytes);

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            if ((0xFF & hash[i]) < 0x10) {
                hex.append("0" + Integer.toHexString((0xFF & hash[i])));
            } else {
                hex.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        return hex.toString();
    }

    // 支付
    private void sendPayRequest(String noncestr, String prepay_id) {
        final IWXAPI msgApi = api;

        PayReq req = new PayReq();

        String appId = "YOUR_WECHAT_APP_ID";
        String partnerId = "YOUR_WECHAT_PARTNER_ID";
        String nonceStr = noncestr;
        String packageValue = "Sign=WXPay";
        // The timestamp is milliseconds since the epoch, as a decimal string.
        String timeStamp = "" + System.currentTimeMillis();

        // The fields are joined in alphabetical key order with the key appended last; the MD5 of
        // that string, in upper case, becomes req.sign.
        String signString = "appid=" + appId + "&noncestr=" + nonceStr + "&package=" + packageValue + "&partnerid="
                + partnerId + "&prepayid=" + prepay_id + "&timestamp=" + timeStamp + "&key=" + "YOUR_WECHAT_API_KEY";
        String sign = md5(signString).toUpperCase();


        req.appId = appId;
        req.prepayId = prepay_id;
        req.partnerId = partnerId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // false produces the no-app toast; true only means the request was handed over, and the
        // payment result is not returned here.
        boolean success = msgApi.sendReq(req);
        if (!success) {
            Toast.makeText(context, context.getString(R.string.errcode_noweixin), Toast.LENGTH_SHORT).show();
        }
    }

    public String getResultMessage(Message message) {
        // 0 maps to pay_success, -2 to pay_cancel, and any other value to pay_faile; the message
        // argument is not read.
        if (payResult == 0) {
            return "pay_success";
        }
        if (payResult == -2) {
            return "pay_cancel";
        }
        return "pay_faile";
    }

    public void unregister() {
        if (api != null) {
            api.unregisterApp();
        }
    }

    public void register(Handler handler) {
        this.handler = handler;

        // The app id passed to registerApp must match the appId in sendPayRequest.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void createOrder(final Handler handler, final GoodsEntity goodsEntity) {
        ServerApi.createPreorder(context, handler, "4", goodsEntity.getGoodsId());
    }

    public void startPay(BasePayOrderEntity orderEntity, final Handler handler) {
        // The order must be a WXPayOrderEntity with wx_param set, or the cast or getters fail.
        final WXPayOrderEntity wxPayOrderEntity = (WXPayOrderEntity) orderEntity;

        String noncestr = wxPayOrderEntity.getWx_param().getNonce_str();
        String prepay_id = wxPayOrderEntity.getWx_param().getPrepay_id();
        sendPayRequest(noncestr, prepay_id);
    }

    public void notifyPayResult(Handler handler) {
        // Posts 312 only while paying is true, then always clears the flag, so a second call posts
        // nothing.
        if (paying) {
            handler.sendEmptyMessage(312);
        }
        paying = false;
    }
}
