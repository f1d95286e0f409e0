/*
 * Wraps IabHelper for in-app subscription billing and reports its results to the caller's Handler
 * as messages. init starts setup asynchronously and records the outcome in googleAvailable;
 * OnlyGoogle builds then query product details straight away. queryPurchases and queryProducts
 * post an Inventory on success or a failure code, and are short-circuited while googleAvailable is
 * false. startPurchase launches either a plain purchase or a subscription change, and the result
 * returns through onActivityResult, which the hosting activity must forward. handlePurchase checks
 * the payload against the user's UDID before posting the SKU and token. dispose nulls the helper,
 * which makes any pending query callbacks return early.
 */
package com.gm.ultraspeed.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.activity.StoreActivity;
import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.constant.BillingConfig;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.constant.PurchaseCodes;
import com.gm.ultraspeed.entity.BasePayOrderEntity;
import com.gm.ultraspeed.entity.GooglePayOrderEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.util.PurchaseStatistics;
import com.ultraspeed.vpn1.R;

import googleplay.util.IabHelper;
import googleplay.util.IabResult;
import googleplay.util.Inventory;
import googleplay.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayHelper {
    private Context context = null;
    private Handler handler = null;
    private IabHelper iabHelper = null;
    /**
     * Taken from BillingConfig.getPublicKey and passed as IabHelper's second constructor argument;
     * the payload attached to purchases is userUdid.
     */
    private String developerPayload = BillingConfig.getPublicKey();
    /**
     * Read once at construction, while handlePurchase compares against a fresh getUdid() call, so
     * both must return the same value for verification to pass.
     */
    private String userUdid = User.getInstance().getUdid();
    /**
     * False until setup reports success; every query and purchase method checks it first.
     */
    public boolean googleAvailable = false;
    private PurchaseStatistics purchaseRecorder;

    public GooglePayHelper(Context context) {
        this.context = context;

        purchaseRecorder = new PurchaseStatistics(this.context);
    }

    /**
     * Accepts a purchase only when its developer payload equals the current user's UDID, which is
     * the value startPurchase sends as payload. On a match it posts message 313 to the init
     * handler, with a Bundle holding sku_id and token, and records product details. A null payload
     * throws on the equals call.
     */
    private void handlePurchase(Purchase purchase) {
        String payLoad = purchase.getDeveloperPayload();
        String skuId = purchase.getSku();
        String purchaseToken = purchase.getToken();

        Log.d("GooglePay", "开始本地验证购买结果：\n" +
                "payLoad - " + payLoad + "\n" +
                "skuId - " + skuId + "\n" +
                "purchaseToken - " + (purchaseToken == null ? "null" : "***") + "");
        //常规支付payload验证
        if (payLoad.equals(User.getInstance().getUdid())) {
            Log.d("GooglePay", "payload验证成功");

            Bundle payData = new Bundle();
            payData.putString("sku_id", skuId);
            payData.putString("token", purchaseToken);
            // Uses the handler stored by init, so init must have run first.
            Message msg = handler.obtainMessage(313, payData);
            handler.sendMessage(msg);

            purchaseRecorder.queryProductDetails(iabHelper, skuId);

            Log.d("GooglePay", "goole支付验证成功");

        } else {
            Log.d("GooglePay", "payload验证失败");

            Toast.makeText(context, context.getString(R.string.pay_err), Toast.LENGTH_SHORT).show();
        }
    }

    public void dispose() {
        Log.d("GooglePay", "移除google支付.");
        try {
            // Nulling the helper is what makes pending inventory callbacks return early;
            // exceptions from dispose are only printed.
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the activity's onActivityResult; otherwise purchase listeners never
     * fire. It is ignored after dispose.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null) return;
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("GooglePay", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * The handler saved here receives later purchase results and, in OnlyGoogle builds, the
     * automatic product query. Setup finishes asynchronously, so googleAvailable stays false until
     * the callback runs.
     */
    public void init(final Handler handler) {
        this.handler = handler;

        iabHelper = new IabHelper(context, developerPayload);
        iabHelper.enableDebugLogging(BuildScript.testMode);//调试状态

        Log.d("GooglePay", "开始初始化google支付");
        try {
            iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    Log.d("GooglePay", "初始化google完成，等待初始化结果");
                    //没有Google Play 或者版本太低
                    if (!result.isSuccess()) {
                        Log.d("GooglePay", "初始化google支付失败: " + result);
                        googleAvailable = false;
                        return;
                    }
                    Log.d("GooglePay", "初始化googloe支付成功");
                    googleAvailable = true;
                    //如果是google版本，初始化成功后，就查询商品列表
                    if (BuildScript.versionType.equals(BuildScript.VersionType.OnlyGoogle)) {
                        queryProducts(GooglePayHelper.this.handler);
                    }
                }
            });
        } catch (Exception e) {
            // A setup exception is treated like a failed setup: billing is marked unavailable.
            Log.d("GooglePay", "初始化googleplay失败，没有谷歌市场。");
            googleAvailable = false;
        }
    }

    public void createOrder(final Handler handler, final GoodsEntity goodsEntity) {
        // Only asks the server for a preorder with pay type "2" and the goods id; the reply goes
        // to the given handler.
        ServerApi.createPreorder(context, handler, "2", goodsEntity.getGoodsId());
    }

    /**
     * Reports through what codes that depend on requestType. The Inventory arrives under
     * PurchaseCodes.getRequestCode(requestType). Unavailability, query failure and a thrown
     * exception all send an empty PurchaseCodes.getResultCode(requestType) instead.
     */
    public void queryPurchases(final Handler handler, final String requestType) {
        if (!googleAvailable) {
            handler.sendEmptyMessage(PurchaseCodes.getResultCode(requestType));
            return;
        }
        IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("GooglePay", "查询已订阅的商品完毕");
                if (iabHelper == null) return;//iabHelper可能已被释放

                if (result.isFailure()) {
                    Log.d("GooglePay", "查询已订阅失败");
                    handler.sendEmptyMessage(PurchaseCodes.getResultCode(requestType));
                    return;
                } else {
                    Log.d("GooglePay", "查询已订阅成功！");
                    Log.d("GooglePay", "该用户所拥有的所有商品信息如下:");
                    for (Map.Entry<String, Purchase> goodsInfo : inventory.purchaseMap.entrySet()) {
                        Log.d("GooglePay", goodsInfo.getKey() + " " + goodsInfo.getValue());
                    }

                    Message msg = new Message();
                    msg.obj = inventory;
                    msg.what = PurchaseCodes.getRequestCode(requestType);
                    handler.sendMessage(msg);
                    return;
                }
            }
        };
        try {
            //查询已拥有的商品信息
            iabHelper.queryInventoryAsync(false, null, queryFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(PurchaseCodes.getResultCode(requestType));
        }
    }

    /**
     * The order must be a GooglePayOrderEntity and the context a StoreActivity, or the casts
     * throw. A null inventory starts a plain purchase. Otherwise the product is either bought
     * again or switched to from the owned auto-renewing subscriptions. Request code 1986 and
     * payload userUdid are used in every branch.
     */
    public void startPurchase(BasePayOrderEntity orderEntity, Inventory inventory, final Handler handler) {
        final GooglePayOrderEntity googleOrderEntity = (GooglePayOrderEntity) orderEntity;

        if (!googleAvailable) {
            Toast.makeText(context, context.getString(R.string.pay_noGoogle), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            IabHelper.OnPurchaseFinishedListener googlePurchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isFailure()) {
                        // 失败
                        Toast.makeText(context, context.getString(R.string.pay_err), Toast.LENGTH_SHORT).show();
                        Log.d("GooglePay", "goole支付失败 ：" + result);
                    } else {
                        handlePurchase(info);
                    }
                }
            };

            //当用户已经处于订阅状态的时候，需要升级/降级
            if (inventory == null)//没有已拥有的订阅信息，说明是第一次订阅。
            {
                iabHelper.launchPurchaseFlow(
                        (StoreActivity) context,
                        googleOrderEntity.getProduct(),
                        1986,
                        //监听订阅结果的监听器
                        googlePurchaseFinishedListener,
                        //用于本地验证的payload
                        userUdid
                );
            } else {
                //获取已拥有的自动续订的商品id
                List<String> ownedSubs = new ArrayList<String>();
                // Keeps only owned purchases whose original JSON has autoRenewing true; optBoolean
                // gives false when the key is absent.
                for (Map.Entry<String, Purchase> goodsInfo : inventory.purchaseMap.entrySet()) {
                    Purchase purchaseInfo = goodsInfo.getValue();

                    JSONObject jsonObject = new JSONObject(purchaseInfo.getOriginalJson());
                    Boolean autoRenewing = jsonObject.optBoolean("autoRenewing");
                    if (autoRenewing) {
                        ownedSubs.add(goodsInfo.getKey());
                    }
                }
                Log.d("GooglePay", "已拥有的自动续订的商品：" + ownedSubs.toString());

                //将要购买的商品--用户选择的商品
                String targetSub = googleOrderEntity.getProduct();
                Log.d("GooglePay", "即将订阅的商品：" + targetSub);

                // Example: with owned [a] and target a, the purchase is relaunched; with target b,
                // a change flow from [a] to b starts. With an empty owned list the target is never
                // contained, so the change flow starts with no old SKUs.
                if (ownedSubs.contains(targetSub)) {//升级或降级到的商品已拥有，则重新购买即可
                    Log.d("GooglePay", "即将订阅的商品与已拥有的订阅相同！" + targetSub);
                    iabHelper.launchPurchaseFlow(
                            (StoreActivity) context,
                            googleOrderEntity.getProduct(),
                            1986,
                            googlePurchaseFinishedListener,
                            userUdid);
                } else {//升级或降级到的商品并没有拥有，进行升级/降级
                    Log.d("GooglePay", "即将订阅的商品与已拥有的订阅不同，进行订阅升级/降级！" + targetSub);
                    iabHelper.launchSubscriptionChangeFlow(
                            (StoreActivity) context,
                            ownedSubs,
                            googleOrderEntity.getProduct(),
                            1986,
                            googlePurchaseFinishedListener,
                            userUdid
                    );
                }
            }

        } catch (Exception e) {
            // Any exception, including bad purchase JSON, is only printed; no toast or handler
            // message follows.
            e.printStackTrace();
        }
    }

    /**
     * Posts what=336 with the Inventory on success, and what=320 with a null obj when billing is
     * unavailable or the query fails. Exceptions thrown by queryInventoryAsync are not caught here
     * and reach the caller.
     */
    public void queryProducts(final Handler handler) {
        if (!googleAvailable) {
            Message message = new Message();
            message.obj = null;
            message.what = 320;
            handler.sendMessage(message);//向活动发送失败

            return;
        }
        //向google获取商品数据
        IabHelper.QueryInventoryFinishedListener gotProductFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("GooglePay", "查询google商品完毕");
                if (iabHelper == null) return;//iabHelper可能已被释放

                if (result.isFailure()) {
                    Log.d("GooglePay", "查询失败");

                    Message message = new Message();
                    message.what = 320;
                    message.obj = null;
                    handler.sendMessage(message);//向活动发送失败

                    return;
                }
                Log.d("GooglePay", "查询成功！");

                Message message = new Message();
                message.obj = inventory;
                message.what = 336;
                handler.sendMessage(message);//向活动发送成功，以及商品数据
            }
        };

        // true asks for product details for the configured product ids as well as owned items.
        iabHelper.queryInventoryAsync(true, Arrays.asList(BillingConfig.getProductIds()), gotProductFinishedListener);
    }
}
