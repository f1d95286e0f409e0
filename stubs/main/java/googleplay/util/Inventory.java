// Stand-in for the Play billing helper's inventory (not served; billing stand-in): purchases and product details by SKU.
package googleplay.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    public final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    /** The SKU's details, or null when there are none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
