/*
 * Holds billing constants that depend on the UI version: a placeholder license key and four
 * subscription product ids, each picked by whether BuildScript.getUiVersion() equals "ui1".
 */
package com.gm.ultraspeed.constant;

import com.gm.ultraspeed.BuildScript;

public class BillingConfig {
    public static String getPublicKey() {
        return BuildScript.getUiVersion().equals("ui1") ?
                "YOUR_PLAY_LICENSE_KEY_UI1" :
                "YOUR_PLAY_LICENSE_KEY";
    }

    // Subscription product ids, chosen by UI version
    private static final String[] debugProductIds = {"com.gm.ultraspeed.product.dy.365days", "com.gm.ultraspeed.product.dy.180days", "com.gm.ultraspeed.product.dy.90days", "com.gm.ultraspeed.product.dy.30days"};
    private static final String[] releaseProductIds = {"com.ultraspeed.vpn1.product.dy.365days", "com.ultraspeed.vpn1.product.dy.180days", "com.ultraspeed.vpn1.product.dy.90days", "com.ultraspeed.vpn1.product.dy.30days"};

    /**
     * A "ui1" build gets debugProductIds and any other version gets the release array; both run
     * from 365 down to 30 days, the same order ProductConstants uses.
     */
    public static String[] getProductIds() {
        return BuildScript.getUiVersion().equals("ui1") ? debugProductIds : releaseProductIds;
    }
}
