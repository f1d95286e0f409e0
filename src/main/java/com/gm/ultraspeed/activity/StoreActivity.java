/*
 * Store screen that lists subscription goods and runs purchases through the channel returned by
 * AppInfoUtils.getChannel. The "c_s_zhongguo" channel uses PayPopup and WechatPay, and the
 * "e_s_googleplay" channel uses GooglePayHelper. Every helper reports back through messageHandler,
 * which dispatches on msg.what. An order-created message (274) is parsed for the active channel,
 * payment results (312, 313) send the order to ServerApi.verifyOrder, and inventory messages
 * either refresh prices or restore an owned subscription. onCreate builds the goods list, the
 * helpers and the views in that order, onStart refreshes ads and the promo image, and onDestroy
 * releases both helpers.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.constant.BillingConfig;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.constant.ProductConstants;
import com.gm.ultraspeed.customConponent.adapter.GoodsAdapter;
import com.gm.ultraspeed.customConponent.customView.BannerController;
import com.gm.ultraspeed.customConponent.customView.ResumeDialog;
import com.gm.ultraspeed.entity.AdEntity;
import com.gm.ultraspeed.entity.AdParamEntity;
import com.gm.ultraspeed.entity.AliPayOrderEntity;
import com.gm.ultraspeed.entity.GooglePayOrderEntity;
import com.gm.ultraspeed.entity.WXPayOrderEntity;
import com.gm.ultraspeed.pay.GooglePayHelper;
import com.gm.ultraspeed.pay.PayPopup;
import com.gm.ultraspeed.pay.WechatPay;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.gm.ultraspeed.util.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ultraspeed.vpn1.R;

import googleplay.util.Inventory;
import googleplay.util.Purchase;
import googleplay.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店页面，国内渠道使用微信/支付宝支付，海外渠道使用Google Play订阅
 */
public class StoreActivity extends Activity {
    /**
     * 订单对象，在下单成功时的回调中返回
     */
    private static AliPayOrderEntity aliPayOrder;
    /**
     * These order fields are set when a created order is parsed, and read later by submitWxOrder
     * and by the Google purchase and verify steps. Being static, they are shared by every instance
     * of this activity and keep their values after it is destroyed.
     */
    private static WXPayOrderEntity wxPayOrder;
    private static GooglePayOrderEntity googlePayOrder;

    /**
     * 购买参数
     */
    private String payChannel;
    /**
     * Compared against "iswenxin" and "iszhifubao". It starts from the "lastpaytype" pref and takes
     * the popup's choice from that pref when the popup is dismissed.
     */
    private String lastPayType;
    /**
     * Set by a grid tap or a promo tap, and read when creating an order and in showSendSuccess,
     * where a price of 1 marks the promo item.
     */
    private GoodsEntity selectedGoods;
    private ConvenientBanner banner;


    // -----------------------------------------------------------
    // 页面上要用到的控件，要经常用的就定义成成员变量

    /*toolbar放顶部的导航栏*/
    private Toolbar toolbar;
    private ScrollView scrollView;

    /*加载黑影*/
    private ResumeDialog loadingDialog;

    /*商品列表的adapter, adapter的值由goodsList产生*/
    private GoodsAdapter goodsAdapter;   //GridView对应的适配器。
    /**
     * The adapter is built on this same list instance, so edits to its items followed by
     * notifyDataSetChanged redraw the grid. Item positions follow the product id order used to
     * fill the list.
     */
    private List<GoodsEntity> goodsList;  //里面存的是所有商品的信息，比如图片，价格

    /*是否为首次续费的view*/
    private ImageView promoImage;

    /*商品列表*/
    private GridView goodsGrid;

    /*广告相关*/
    private List<AdParamEntity> adParams;
    private BannerController adBanner;


    // --------------------------------------------------------------
    // 一些好用的库和帮助类
    /*微信支付*/
    private WechatPay wxPayHelper;
    private GooglePayHelper googlePayHelper;

    /**
     * 国内支付流程的辅助类
     */
    private PayPopup payFlowHelper;



    /**
     * 商品列表中按下某一个商品时的回调
     * 如果未登陆，则让用户先登录
     * 判断设备是中国还是国外，分为google和微信
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only debug builds check for an access token and send the user to login first. In
            // every build, a channel other than the two known strings makes the tap do nothing.
            if (BuildScript.debugMode) {
                if (!AppInfoUtils.hasAccessToken(StoreActivity.this)) {
                        openLogin();
                    return;
                }
            }
            if (payChannel.equals("c_s_zhongguo")) {
                onGoodsItemSelected(parent, view, position, id);
            } else if(payChannel.equals("e_s_googleplay")){
                onGoogleGoodsClicked(parent, view, position, id);
            }
        }
    };


    /**
     * 用于处理首次续费图标
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The promo image acts only in the "c_s_zhongguo" channel; the Google channel also
            // hides it in updatePayButton.
            if (BuildScript.debugMode) {
                if (!AppInfoUtils.hasAccessToken(StoreActivity.this)) {
                        openLogin();
                    return;
                }
            }
            if (payChannel.equals("c_s_zhongguo")) {
                payDefaultGoods(v);
            }
        }
    };

    private PayPopup.PayPopupCallback payFlowCallback = new PayPopup.PayPopupCallback() {
        @Override
        public void onDismiss() {
            // The stored pref holds the popup's choice; lastPayType takes it for handleWxOrder. A
            // WeChat order is created only if the pref holds "iswenxin" when the popup closes.
            String payType = PrefsUtils.getPref(StoreActivity.this, "lastpaytype");
            lastPayType = payType;
            if ("iswenxin".equals(payType)) {
                wxPayHelper.createOrder(messageHandler, selectedGoods);
            } else if ("iszhifubao".equals(payType)) {
            }
        }
    };



    /**
     * 处理下单、支付、广告和恢复购买的回调消息
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    showOrderError();
                    break;

                // 拿到订单信息的回调消息
                case 274:
                    handlePayMessage(msg);
                    break;

                case 275:
                    showSendError();
                    break;

                case 276:
                    showSendSuccess();
                    break;

                case 278:
                    showAds(msg);
                    break;

                /*什么都不做，只接收并释放消息*/
                case 311:
                    ignoreMessage(msg);
                    break;

                case 312:
                    handlePayResult(msg);
                    break;

                case 313:
                    handleGoogleResult(msg);
                    break;

                case 320:
                    reloadPrices();
                    break;

                /*刷新在线的商品列表的价格*/
                case 336:
                    onPricesLoaded(msg);
                    break;
                case 339:
                    // restorePurchases ignores its argument and only sends 345, so the non-Google
                    // restore path always ends in restoreFailed's toast.
                    restorePurchases(this);
                    break;
                case 340:
                    handleRestoreResult(msg);
                    break;
                case 341:
                    resumePurchase();
                    break;
                case 342:
                    showPayError(this);
                    break;
                case 343:
                    startGooglePurchase(msg);
                    break;
                case 344:
                    submitGoogleOrder();
                    break;
                case 345:
                    restoreFailed();
                    break;
                case 352:
                    restoreSucceeded();
                    break;
                default:
                    break;
            }
        }
    };


    private void restoreFailed() {
        Toast.makeText(this, R.string.shop_restore_purchase_failed, Toast.LENGTH_SHORT).show();
        // The loading dialog is the one shown by the restore menu item. The null check covers a
        // message that arrives before onCreate has created it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    private void restoreSucceeded() {
        Toast.makeText(this, R.string.shop_restore_purchase_success, Toast.LENGTH_SHORT).show();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Handles message 341, which handleRestoreResult sends when no SKU in the inventory has a
     * purchase.
     */
    private void resumePurchase() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.shop_noPurchaseCanResume, Toast.LENGTH_SHORT).show();
    }


    private void showAds(Message message) {
        Gson gson = new Gson();
        // msg.obj must be JSON whose data list holds the ad entries. Each entry's image becomes
        // one banner page in the same order, so a page position also indexes adParams.
        AdEntity adEntity = gson.fromJson(message.obj.toString(), new TypeToken<AdEntity>() {
        }.getType());
        adParams = adEntity.getData();
        List<String> imageUrls = new ArrayList<String>();
        for (AdParamEntity entity : adParams) {
            imageUrls.add(entity.getImage());
        }

        // Looping is turned off before the controller is built, and turning starts only once the
        // page listener is attached.
        banner.setCanLoop(false);
        adBanner = new BannerController(this, banner, imageUrls);
        adBanner.setOnPageSelectListener(new BannerController.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                String url = adParams.get(position).getUrl();
                if (url.length() > 0 && url.startsWith("gmvpn")) {
                }
            }


        });
        adBanner.startTurning();
    }




    private void showPayError(Handler handler) {
        Toast.makeText(this, R.string.pay_err, Toast.LENGTH_SHORT).show();
    }




    /**
     * 设置toolbar的样式以及附带的其他功能
     * 标题栏
     * @param toolbar
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.btn_fanhui);
        toolbar.inflateMenu(R.menu.store_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*toolbar的菜单点击事件*/
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.main_store:
                            //查询已购买的订阅以恢复购买
                            if(googlePayHelper.googleAvailable) {
                                googlePayHelper.queryPurchases(messageHandler, "resume");
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                            } else {
                                messageHandler.sendEmptyMessage(339);
                            }
                        break;
                    case R.id.dingyuguanli:
                        AppInfoUtils.openMarketPage(StoreActivity.this);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    //首次续费点击处理情况
    private void payDefaultGoods(View v) {
        // Unlike a grid tap, this builds a fresh one-day item instead of taking one from
        // goodsList.
        selectedGoods = createDefaultGoods();  //生成首次续费的商品
        // bindGoods preselects the current pay type and returns it unchanged; the popup's choice
        // reaches lastPayType when the popup is dismissed.
        lastPayType = payFlowHelper.bindGoods(selectedGoods, lastPayType);
    }





    /**
     * 配置参数，用于按下某个充值选项时的回调
     */
    private void onGoodsItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
        // The grid position indexes goodsList directly, because the adapter was built on that
        // list.
        selectedGoods = goodsList.get(position);
        lastPayType = payFlowHelper.bindGoods(selectedGoods, lastPayType);
    }




    private void loadGoodsList(List<GoodsEntity> list) {
        // The fill method is chosen by BuildScript.versionType, not by payChannel, which is what
        // the click handlers use.
        if (BuildScript.versionType.equals(BuildScript.VersionType.OnlyChina)) {
            fillChinaGoods(list);
        } else {
            fillGoogleGoods(list);
        }
    }



    /**
     * 根据Google Play返回的值来填充商品的标题和价格
     * @param inventory Google Play返回的值
     */
    private void updateGoodsPrices(List<GoodsEntity> list, Inventory inventory){
        // The i-th product id updates the i-th list item, so the list must be in
        // BillingConfig.getProductIds order, which fillGoogleGoodsItems produces. A null or empty
        // inventory leaves the texts unchanged but the grid is still redrawn; for example,
        // reloadPrices passes null and so only redraws.
        String[] productIds = BillingConfig.getProductIds();
        SkuDetails productDetails;  //Play服务器返回的商品明细对象
        //如果返回数据为空，就不作处理
        if(inventory!=null&&inventory.skuMap.size()!=0){
            //照SKU逐一获取商品的标题和价格
            for(int i =0;i<productIds.length;i++){
                productDetails = inventory.getSkuDetails(productIds[i]);
                list.get(i).setGoodDiscription(productDetails.getDescription());
                list.get(i).setGoodsPriceString(productDetails.getPrice());
            }
        }
        /*不论获取数据是否成功，都刷新adapter的显示*/
        ((GoodsAdapter)goodsGrid.getAdapter()).notifyDataSetChanged();
    }


    private void openLogin() {
        Intent intent = new Intent(this, LonginActivity.class);
        startActivity(intent);
    }

    /**
     * The handler argument is not read; message 345 is always sent.
     */
    private void restorePurchases(Handler handler) {
        messageHandler.sendEmptyMessage(345);
    }




    /**
     * Google Play渠道下按下某一个商品时的回调
     */
    private void onGoogleGoodsClicked(AdapterView<?> parent, View view,
                                      int position, long id) {
            // The new order comes back as message 274, and handlePayOrder routes it to
            // handleGoogleOrder for this channel.
            selectedGoods = goodsList.get(position);
            createGoogleOrder();
    }




    private void fillChinaGoods(List<GoodsEntity> goods) {
        // Items have to be added before prices are applied, because applyChinaPrices indexes into
        // the list with goods.get(i).
        fillChinaGoodsItems(goods);
        applyChinaPrices(goods);
    }

    /**
     * 创建首次续费对应的商品对象
     * @return
     */
    private GoodsEntity createDefaultGoods() {
        // A price of 1 is how showSendSuccess recognises this promo item and hides the promo image
        // after it is verified. The price text is the U+FFE5 currency sign followed by 1.
        GoodsEntity goodsEntity = new GoodsEntity();
        goodsEntity.setPrice(1);
        goodsEntity.setGoodsId("com.gm.ultraspeed.product.oneday");
        goodsEntity.setGoodDiscription(1 + getString(R.string.day));
        goodsEntity.setGoodsPriceString("\uffe51");
        return goodsEntity;
    }


    /**
     * 请求广告数据
     */
    private void fetchAds(Handler handler){
        ServerApi.fetchAdvertise(this, handler);
    }



    private void fillGoogleGoods(List<GoodsEntity> goods) {
        fillGoogleGoodsItems(goods);
    }



    private void handlePayOrder(Message msg) {
        // The channel alone decides which order type the JSON in msg.obj is parsed into; any other
        // channel drops the message.
        if (payChannel.equals("c_s_zhongguo")) {
            handleWxOrder(msg);
        }else if(payChannel.equals("e_s_googleplay")){
            handleGoogleOrder(msg);
        }
    }

    /**
     * 下单拿到订单号之后，处理message
     * @param message
     */
    private void handleWxOrder(Message message) {
        Gson gson = new Gson();
        // lastPayType holds the choice taken from the pref when the popup closed. With "iswenxin",
        // the parsed order is passed to wxPayHelper.startPay, and its result later comes back as
        // message 312.
        if ("iswenxin".equals(lastPayType)) {
            wxPayOrder = gson.fromJson(message.obj.toString(), new TypeToken<WXPayOrderEntity>() {
            }.getType());
            wxPayHelper.startPay(wxPayOrder, messageHandler);
        }else if ("iszhifubao".equals(lastPayType)) {
             aliPayOrder = gson.fromJson(message.obj.toString(), new TypeToken<AliPayOrderEntity>() {
            }.getType());
        }
    }



    private void fillChinaGoodsItems(List<GoodsEntity> goods) {
        // Both image arrays hold four entries, so ProductConstants.getProductIds must return at
        // most four ids or the indexing throws ArrayIndexOutOfBoundsException.
        int[] imgDazhe = new int[]{R.drawable.liuzhe, R.drawable.qizhe, R.drawable.jiuzhe, R.drawable.lingzhe};
        int[] imgFeiji = new int[]{R.drawable.hangtian, R.drawable.feiji, R.drawable.zhisheng, R.drawable.feitin};
        String[] productIds = ProductConstants.getProductIds();
        for (int i = 0; i < productIds.length; i++) {
            GoodsEntity entity = new GoodsEntity();
            entity.setImg_dazhe(imgDazhe[i]);
            entity.setGoodsId(productIds[i]);
            entity.setImg_feiji(imgFeiji[i]);
            goods.add(entity);
        }
    }



    /**
     * With a null inventory, updateGoodsPrices skips every SKU and only redraws the grid.
     */
    private void reloadPrices() {
        updateGoodsPrices(goodsList, null);
    }

    /**
     * Google Play下单成功后的回调，解析订单后查询已购买的订阅
     * @param message 内包含订单id
     */
    private void handleGoogleOrder(Message message) {
        Gson gson = new Gson();
        // The order is stored in the static field before the query, because the purchase starts
        // later from message 343 (with inventory) or 344 (without), and both read googlePayOrder.
        googlePayOrder = gson.fromJson(message.obj.toString(), new TypeToken<GooglePayOrderEntity>() {
        }.getType());
        googlePayHelper.queryPurchases(messageHandler, "subscribe");
    }




    private void fillGoogleGoodsItems(List<GoodsEntity> goods) {
        int[] imgDazhe = new int[] { R.drawable.liuzhe, R.drawable.qizhe, R.drawable.jiuzhe, R.drawable.lingzhe };
        int[] imgFeiji = new int[] { R.drawable.hangtian, R.drawable.feiji, R.drawable.zhisheng, R.drawable.feitin };
        //Google Play返回的数据会补全这段描述
        String[] productIds = BillingConfig.getProductIds();
        for (int i = 0; i < productIds.length; i++) {
            GoodsEntity entity = new GoodsEntity();
            entity.setImg_dazhe(imgDazhe[i]);
            entity.setGoodsId(productIds[i]);
            entity.setImg_feiji(imgFeiji[i]);
            goods.add(entity);
        }
    }




    private void submitGoogleOrder() {
        //使用之前的订单拉起Google Play支付，不带商品库存信息
        googlePayHelper.startPurchase(googlePayOrder, null,messageHandler);
    }

    /**
     * 使用查询到的商品库存信息拉起Google Play支付
     */
    private void startGooglePurchase(Message msg) {
        googlePayHelper.startPurchase(googlePayOrder, (Inventory) msg.obj, messageHandler);
    }



    /**
     * 填充SKU为价格对应描述和列表价格
     *
     * @param goods
     */
    private void applyChinaPrices(List<GoodsEntity> goods) {
        // The loop runs over the length of prices, so labels and the goods list need at least that
        // many entries. For example, a price of 30 becomes the text U+FFE5 followed by 30.
        String[] labels = ProductConstants.getProductLabels(this);
        int[] prices = ProductConstants.getProductPrices();
        for (int i = 0; i < prices.length; i++) {
            goods.get(i).setGoodDiscription(labels[i]);
            goods.get(i).setGoodsPriceString("\uffe5" + prices[i]);
        }
    }


    private void onPricesLoaded(Message msg) {
        //获取结果后，将info中获取到的商品描述和价格更新到列表中，并刷新列表
        updateGoodsPrices(goodsList, (Inventory) msg.obj);
    }
    /**
     * 处理恢复购买的结果回调
     * @param msg
     */
    private void handleRestoreResult(Message msg) {
        // msg.obj must be a non-null Inventory. The first SKU in BillingConfig order that has a
        // purchase wins, and its order id and token are sent to verifyAndroidReceipt. If none has
        // a purchase, message 341 is sent instead.
        Inventory resultInventory = (Inventory) msg.obj;
        Purchase purchase = null;
        /*取商品表中第一个已购买的商品来恢复订阅*/
        String[] productIds = BillingConfig.getProductIds();
        for(String sku :productIds){
            if(resultInventory.hasPurchase(sku)){
                purchase = resultInventory.getPurchase(sku);
                break;
            }
        }

        if (purchase != null) {
            //1.提交数据到服务器
            Log.d("StoreActivity", "用来恢复订阅的商品信息如下:");
            Log.d("StoreActivity", purchase.toString());
            String orderId = purchase.getOrderId();
            String token = purchase.getToken();
            ServerApi.verifyAndroidReceipt(this, messageHandler, orderId, token);
        } else {
            //2.没有可恢复的订阅，发送消息提示用户
            Log.d("StoreActivity", "没有订阅商品！");
            messageHandler.sendEmptyMessage(341);
        }
    }


    private void showOrderError() {
        Toast.makeText(this, getString(R.string.shop_payGetOrderError),
                Toast.LENGTH_SHORT).show();
    }

    private void handlePayMessage(Message msg) {
        handlePayOrder(msg);
    }

    private void showSendError() {
        Toast.makeText(this, getString(R.string.shop_paySendOrderSuccessError),
                Toast.LENGTH_SHORT).show();
    }

    private void ignoreMessage(Message msg) {
        return ;
        //do nothing
    }

    private void showSendSuccess() {

        Toast.makeText(
                this,
                getString(R.string.shop_paySendOrderSuccessSuccess),
                Toast.LENGTH_SHORT).show();
        // selectedGoods must already be set by an earlier tap. Only a verified promo item, which
        // has price 1, hides the promo image.
        if (selectedGoods.getPrice() == 1) {
            promoImage.setVisibility(View.GONE);
        }
    }

    /**
     * For the "c_s_zhongguo" channel, the promo image is hidden only when the "trail" pref equals
     * "1". The pref must be non-null for the equals call.
     */
    private void updatePayButton() {
        if (payChannel.equals("e_s_googleplay")) {
            promoImage.setVisibility(View.GONE);
        } else if (payChannel.equals("c_s_zhongguo")) {
            String isFirst = PrefsUtils.getPref(StoreActivity.this, "trail");
            if (isFirst.equals("1")) {
                promoImage.setVisibility(View.GONE);
            } else {
                promoImage.setVisibility(View.VISIBLE);
            }
        }
    }


    public void submitWxOrder(){
        // WeChat orders are verified with an empty token, while the Google path in
        // handleGoogleResult passes the purchase token.
        ServerApi.verifyOrder(this, messageHandler, wxPayOrder.getOrder_id(),"");
    }

    /**
     * 处理微信支付的回调，包含支付状态信息
     * @param msg Result里存放的是支付结果
     */
    public void handlePayResult(Message msg) {
        //获取微信支付回调的结果字符串
            String resultString = wxPayHelper.getResultMessage(msg);
            String result_ok = getResources().getString(R.string.pay_success);
            String result_cancel = getResources().getString(R.string.user_cancel);
            String result_error = getResources().getString(R.string.pay_err);

            /*根据回调信息展示结果*/
            if (resultString.equals("pay_success")) {
                //1.提交订单到服务器验证
                submitWxOrder();
                Toast.makeText(this, result_ok, Toast.LENGTH_SHORT).show();
            } else if (resultString.equals("pay_cancel")) {
                Toast.makeText(this, result_cancel, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, result_error, Toast.LENGTH_SHORT).show();
            }



        if (payFlowHelper != null) {
            payFlowHelper.dismiss();
        }
    }

    /**
     * 处理Google Play支付的结果，把token提交到服务器验证订单
     * @param msg 存放支付结果的Bundle
     */
    public void handleGoogleResult(Message msg) {
        //支付结果中的商品id和token
        Bundle resultBundle = (Bundle) msg.obj;
        //未使用到
        String sku_id = resultBundle.getString("sku_id");
        // The token from the result bundle is sent with the order id saved by handleGoogleOrder.
        // The success toast is shown right after the verify call is made, not after the server
        // answers it.
        String token = resultBundle.getString("token");
        ServerApi.verifyOrder(this, messageHandler, googlePayOrder.getOrder_id(), token);
        String resultOk = getString(R.string.pay_success);
        Toast.makeText(this,resultOk, Toast.LENGTH_SHORT).show();
    }


    /**
     * Google Play支付回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("StoreActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Every activity result is passed to googlePayHelper before super, whatever the request
        // code.
        googlePayHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // payChannel is read first because both click listeners and the order routing compare
        // against it. goodsList is filled before the adapter is built on it, and both helpers get
        // messageHandler before any view is wired.
        payChannel = AppInfoUtils.getChannel(this);
        goodsList = new ArrayList<GoodsEntity>();

        //根据OnlyChina和GooglePlay的区别，分别初始化goods内容
        loadGoodsList(goodsList);

        goodsAdapter = new GoodsAdapter(this, goodsList);

        //上次使用的支付方式
        lastPayType = PrefsUtils.getPref(this, "lastpaytype");
        //初始化微信支付辅助类
        wxPayHelper = new WechatPay(this);
        //初始化GooglePay支付类
        googlePayHelper = new GooglePayHelper(this);
        wxPayHelper.register(messageHandler);
        //初始化Google Play支付
        googlePayHelper.init(messageHandler);

        //获取页面上的控件信息
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        scrollView = (ScrollView)findViewById(R.id.scrollView_shop);
        goodsGrid = (GridView) findViewById(R.id.grd_shop);
        promoImage = (ImageView) findViewById(R.id.img_huodong_shop);
        banner = (ConvenientBanner) findViewById(R.id.img_guanggao);

        //初始化付费流程

        payFlowHelper = new PayPopup(this, payFlowCallback);

        //初始化标题栏，包含后退和菜单
        setupToolbar(toolbar);

        // The scroll is posted to the view's queue so it runs after the view has been laid out,
        // leaving the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        //去除点击选中色
        goodsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //加载充值商品列表
        goodsGrid.setAdapter(goodsAdapter);
        //加入Item点击事件
        goodsGrid.setOnItemClickListener(itemClickListener);
        promoImage.setOnClickListener(buttonClickListener);

        //完成初始化支付辅助类
        payFlowHelper.createPopup();

        //恢复购买时显示的加载框
        loadingDialog = new ResumeDialog(this, false);
    }


    /**
     * 2. Google Play服务在此处解绑
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls release what onCreate set up with googlePayHelper.init and
        // wxPayHelper.register.
        googlePayHelper.dispose();
        wxPayHelper.unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the ads are fetched again, the promo visibility is
        // recomputed, and messageHandler is passed to wxPayHelper.notifyPayResult each time the
        // screen becomes visible.
        fetchAds(messageHandler);
        updatePayButton();
        wxPayHelper.notifyPayResult(messageHandler);
    }


    /**
     * 为选中的商品创建Google Play订单
     */
    private void createGoogleOrder() {
            // selectedGoods is set by onGoogleGoodsClicked just before this call, and the created
            // order returns as message 274.
            googlePayHelper.createOrder(messageHandler, selectedGoods);
    }

}
