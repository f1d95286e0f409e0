/*
 * Reports a purchase's price to analytics after the billing helper has fetched the SKU's details.
 * queryProductDetails starts an asynchronous inventory query for that one SKU. The callback stops
 * with a debug log on failure or when the SKU has no details, and otherwise sends sku and price as
 * the event's parameters.
 */
package com.gm.ultraspeed.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import googleplay.util.IabHelper;
import googleplay.util.IabResult;
import googleplay.util.Inventory;
import googleplay.util.SkuDetails;

import java.util.Arrays;

/**
 * Logs a verified Google purchase (sku, price) as the analytics event "purchase".
 */
public class PurchaseStatistics {

    /**
     * Used only inside the callback, which can run after queryProductDetails has returned.
     */
    private Context context;

    public PurchaseStatistics(Context context) {
        this.context = context;
    }

    /**
     * Queries the SKU's details through the helper, then logs the purchase with its price.
     */
    public void queryProductDetails(IabHelper iabHelper, final String sku) {
        // true asks for SKU details as well as owned items; the list narrows the query to this
        // SKU.
        iabHelper.queryInventoryAsync(true, Arrays.asList(sku), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure() || inventory == null) {
                    Log.d("PurchaseStatistics", "查询商品详情失败: " + result);
                    return;
                }
                SkuDetails details = inventory.getSkuDetails(sku);
                if (details == null) {
                    Log.d("PurchaseStatistics", "没有商品详情: " + sku);
                    return;
                }
                Bundle params = new Bundle();
                params.putString("sku", sku);
                params.putString("price", details.getPrice());
                FirebaseAnalytics.getInstance(context).logEvent("purchase", params);
            }
        });
    }
}
