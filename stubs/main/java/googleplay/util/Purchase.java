// Stand-in for the Play billing helper's purchase (not served; billing stand-in): one held purchase, read from its JSON.
package googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /** Reads orderId, productId, developerPayload and purchaseToken from the JSON. */
    public Purchase(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        orderId = json.optString("orderId");
        sku = json.getString("productId");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
