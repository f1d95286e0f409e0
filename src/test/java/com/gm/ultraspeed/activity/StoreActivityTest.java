/*
 * Builds StoreActivity directly with Robolectric, without the shared screen steps, and reads its
 * goods through the grid's adapter. The static version type in BuildScript decides what the store
 * offers. The Google build lists four Play subscription ids whose tiles are filled once the main
 * looper runs. The China build lists priced goods and opens a pay popup on a tile click, whose two
 * checkboxes act as a pair and whose choice is saved in the lastpaytype pref so a later visit
 * preselects it. restore() resets the version type after each test because that static state is
 * shared.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.StartApp;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The store's goods per version type, the China pay popup's choice, the subscription page. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        BuildScript.versionType = BuildScript.VersionType.OnlyGoogle;
    }

    private static GridView open() {
        // Each call builds a new store activity, so a second call sees earlier choices only
        // through prefs and static state.
        return Robolectric.buildActivity(StoreActivity.class).setup().get().findViewById(R.id.grd_shop);
    }

    private static GoodsEntity goods(GridView grid, int i) {
        return (GoodsEntity) grid.getAdapter().getItem(i);
    }

    /** A tile's days and price, as the grid shows them. */
    private static String tile(GridView grid, int i) {
        // A null convertView makes the adapter inflate a fresh tile, so its text comes from item i
        // and not from a recycled view.
        View v = grid.getAdapter().getView(i, null, grid);
        return ((TextView) v.findViewById(R.id.tv_days_item_shop)).getText() + " / "
                + ((TextView) v.findViewById(R.id.tv_money_item_shop)).getText();
    }

    private View popup(GridView grid, int position) {
        // The position doubles as the item id; the popup is then taken as the application's most
        // recent popup window.
        grid.performItemClick(null, position, position);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void assertChoice(View popup, boolean wechat) {
        // The two boxes must always be opposite, and the pref must match them: "iswenxin" when
        // WeChat is chosen, "iszhifubao" otherwise.
        assertEquals(wechat, ((CheckBox) popup.findViewById(R.id.ck_weixin_pop)).isChecked());
        assertEquals(!wechat, ((CheckBox) popup.findViewById(R.id.ck_zhifubao_pop)).isChecked());
        assertEquals(wechat ? "iswenxin" : "iszhifubao", PrefsUtils.getPref(app, "lastpaytype"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // for the picture
    public void googleStoreListsPlaySubscriptionsAndOpensSubscriptionPage() throws Exception {
        GridView grid = open();
        // Tiles run from the longest period to the shortest, so index 0 holds the 365-day
        // subscription.
        String[] days = {"365", "180", "90", "30"};
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("com.ultraspeed.vpn1.product.dy." + days[i] + "days", goods(grid, i).getGoodsId());
        }
        // The billing stand-in's catalogue fills each tile's description and price.
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the first tile shows its days and its price joined by " / ".
        assertEquals("365 days / $39.99", tile(grid, 0));
        StoreActivity store = (StoreActivity) grid.getContext();
        // The rendered screen is saved as a picture, which is why this test runs with native
        // graphics.
        StartApp.Host.save(store, new File("target/store-google.png"));
        // The promotion image stays hidden on the Google build, while the China build below shows
        // it.
        assertEquals(View.GONE, store.findViewById(R.id.img_huodong_shop).getVisibility());

        ((Toolbar) store.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.dingyuguanli, 0);
        // The subscription menu item opens the Play subscriptions page for this app's package as a
        // plain VIEW intent.
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.ultraspeed.vpn1",
                page.getDataString());
    }

    @Test
    public void chinaStoreListsPricedGoodsAndKeepsThePayChoice() throws Exception {
        BuildScript.versionType = BuildScript.VersionType.OnlyChina;
        // The CHANNEL meta-data is written into the package info, as channel() does in the shared
        // steps.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "c_s_zhongguo");
        GridView grid = open();
        String day = app.getString(R.string.day);
        // Tile 0 shows 360 days priced at 138, and tile 3 shows 30 days priced at 18.
        assertEquals("360" + day + " / \uffe5138", tile(grid, 0));
        assertEquals("30" + day + " / \uffe518", tile(grid, 3));
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.img_huodong_shop).getVisibility());

        View pop = popup(grid, 0);
        // The popup repeats the price of the tile that was clicked.
        assertEquals("\uffe5138", ((TextView) pop.findViewById(R.id.tv_qian_pop)).getText().toString());
        // With no earlier choice saved, the popup starts with the non-WeChat box checked.
        assertChoice(pop, false);
        pop.findViewById(R.id.ck_weixin_pop).performClick();
        assertChoice(pop, true);
        pop.findViewById(R.id.ck_zhifubao_pop).performClick();
        assertChoice(pop, false);
        // Ending on WeChat lets the next visit check that this choice is the one preselected.
        pop.findViewById(R.id.ck_weixin_pop).performClick();
        // The next visit to the store offers the last choice first.
        assertChoice(popup(open(), 1), true);

        // Each tile orders the product of the period it shows.
        assertEquals("com.gm.ultraspeed.product.365days", goods(grid, 0).getGoodsId());
        // Tile 0 shows 360 days yet orders the 365-day product id, while tile 3's id matches its
        // 30 days.
        assertEquals("com.gm.ultraspeed.product.30days", goods(grid, 3).getGoodsId());
    }
}
