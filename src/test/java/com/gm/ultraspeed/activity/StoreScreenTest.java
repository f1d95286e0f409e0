/*
 * Exercises StoreActivity through ScreenSteps, so each test can register a device with main() and
 * then wait for server or billing replies shown as toasts. The Google paths end in the pay-error
 * toast or the no-purchases toast. The China path switches version type and channel, chooses
 * WeChat in the pay popup and then hands a crafted payment answer to WXPayEntryActivity. The
 * store's restart afterwards checks the order with the server.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The store: its ads, Google Play goods and restore, and WeChat Pay on the China channel. */
public class StoreScreenTest extends ScreenSteps {

    @Test
    public void adBannerLoads() throws Exception {
        StoreActivity store = start(StoreActivity.class, null);
        ViewPager pages = (ViewPager) ((ConvenientBanner<?>) store.findViewById(R.id.img_guanggao)).getChildAt(0);
        // The banner's first child is its ViewPager, and the wait ends once that pager's adapter
        // holds both ads.
        until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2); // ad.1, ad.2
    }

    @Test
    public void googleGoodsEndUnpaid() throws Exception {
        // main() registers a device first, so the store has a user to buy for.
        main();
        StoreActivity store = start(StoreActivity.class, null);
        GridView goods = store.findViewById(R.id.grd_shop);
        // Clicking the first tile starts a Play purchase that ends unpaid, shown as the pay-error
        // toast.
        goods.performItemClick(null, 0, 0);
        untilToast(R.string.pay_err);
    }

    @Test
    public void restorePurchasesFindsNone() throws Exception {
        main();
        StoreActivity store = start(StoreActivity.class, null);
        Toolbar toolbar = store.findViewById(R.id.toolbar);
        // The main_store menu item restores purchases; with none found, a toast says nothing can
        // be restored.
        toolbar.getMenu().performIdentifierAction(R.id.main_store, 0);
        untilToast(R.string.shop_noPurchaseCanResume);
    }

    @Test
    public void chinaWeChatPayIsVerifiedUnpaid() throws Exception {
        main();
        BuildScript.versionType = BuildScript.VersionType.OnlyChina;
        channel("c_s_zhongguo");
        ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class).setup();
        ((GridView) c.get().findViewById(R.id.grd_shop)).performItemClick(null, 3, 3);
        View pay = shadowOf(app).getLatestPopupWindow().getContentView();
        // WeChat is chosen and confirmed; the errcode_noweixin toast follows because WeChat is
        // absent on the test device.
        pay.findViewById(R.id.ck_weixin_pop).performClick();
        pay.findViewById(R.id.btn_queren_pop).performClick();
        untilToast(R.string.errcode_noweixin);

        // WeChat answers the payment through WXPayEntryActivity; the store then asks the server.
        PayResp resp = new PayResp();
        // An errCode of 0 reports the payment as successful.
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", wx = "com.tencent.mm";
        // The answer carries the response bundle along with message extras naming WeChat's package
        // and SDK version 1.
        Intent answer = new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", wx)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, wx));
        // The entry activity must already be finishing right after setup.
        assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
        // Stopping and restarting the store runs its restart path, where it asks the server about
        // the order; the unpaid order gives the error toast.
        c.pause().stop().restart();
        untilToast(R.string.shop_paySendOrderSuccessError);
    }
}
