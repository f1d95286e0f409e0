// Stand-in for the Play billing helper's product details (not served; billing stand-in): a product's price and text.
package googleplay.util;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
