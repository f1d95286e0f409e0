/*
 * Supplies parallel arrays for four subscription plans, ordered from longest to shortest period,
 * so index i of the labels, prices and ids lines up.
 */
package com.gm.ultraspeed.constant;

import android.content.Context;

import com.ultraspeed.vpn1.R;

public class ProductConstants {
    /**
     * 产品周期标签
     */
    public static String[] getProductLabels(Context context) {
        // Each label is a number followed by the localized R.string.day text, in the same order as
        // getProductPrices().
        return new String[]{"360" + context.getString(R.string.day), "180" + context.getString(R.string.day), "90" + context.getString(R.string.day), "30" + context.getString(R.string.day)};
    }

    /**
     * 产品价格
     */
    public static int[] getProductPrices() {
        return new int[]{138, 78, 50, 18};
    }

    /**
     * 产品id
     */
    public static String[] getProductIds() {
        return new String[]{"com.gm.ultraspeed.product.365days", "com.gm.ultraspeed.product.180days",
                "com.gm.ultraspeed.product.90days", "com.gm.ultraspeed.product.30days"};
    }
}
