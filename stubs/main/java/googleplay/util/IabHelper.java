// Stand-in for the Play in-app billing helper (not served; billing stand-in): setup succeeds, queries return held purchases and the catalogue's product details, payments end unpaid.
package googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No store is reached: every answer is posted to the main thread. Purchases are held only when
 * tests put them in heldPurchases; no flow here adds one.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /** The purchases that inventory queries report. Empty unless a test adds one. */
    public static final List<Purchase> heldPurchases = new CopyOnWriteArrayList<Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean disposed;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    /**
     * Reports the held purchases and, when details are asked for, those of the asked SKUs that
     * catalogue.properties (the store console's subscriptions) holds.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        log("query inventory, details " + querySkuDetails + " for " + moreSkus);
        final Inventory inventory = new Inventory();
        for (Purchase purchase : heldPurchases) {
            inventory.purchaseMap.put(purchase.getSku(), purchase);
        }
        if (querySkuDetails && moreSkus != null) {
            Properties catalogue = loadCatalogue();
            for (String sku : moreSkus) {
                String price = catalogue.getProperty(sku + ".price");
                if (price != null) {
                    inventory.skuMap.put(sku, new SkuDetails(sku, price,
                            catalogue.getProperty(sku + ".description")));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        log("purchase " + sku);
        endUnpaid(listener);
    }

    public void launchSubscriptionChangeFlow(Activity activity, List<String> oldSkus, String sku,
                                             int requestCode, OnPurchaseFinishedListener listener,
                                             String payload) {
        log("change subscription " + oldSkus + " to " + sku);
        endUnpaid(listener);
    }

    /** No store screen is ever started, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void endUnpaid(final OnPurchaseFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
                        "No store in this build: nothing was bought."), null);
            }
        });
    }

    private Properties loadCatalogue() {
        Properties catalogue = new Properties();
        try (InputStream in = IabHelper.class.getResourceAsStream("catalogue.properties")) {
            if (in != null) {
                catalogue.load(in);
            }
        } catch (IOException e) {
            Log.w(TAG, "catalogue not read", e);
        }
        return catalogue;
    }

    private void post(Runnable answer) {
        if (!disposed) {
            handler.post(answer);
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
