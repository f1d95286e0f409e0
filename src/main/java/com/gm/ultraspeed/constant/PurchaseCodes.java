package com.gm.ultraspeed.constant;

public class PurchaseCodes {

    /**
     * @param requestType "subscribe" or "resume"
     * @return purchase request code
     */
    public static int getRequestCode(String requestType) {
        // Any string other than the two cases falls through to 0. A null argument throws, because
        // switch on a String dereferences it.
        int purchaseCode = 0;
        switch (requestType) {
            case "subscribe":
                purchaseCode = 343;
                break;
            case "resume":
                purchaseCode = 340;
                break;
        }
        return purchaseCode;
    }

    /**
     * @param requestType "subscribe" or "resume"
     * @return purchase result code
     */
    public static int getResultCode(String requestType) {
        // Each result code is one below its request code: subscribe 343 → 342, resume 340 → 339.
        int resultCode = 0;
        switch (requestType) {
            case "subscribe":
                resultCode = 342;
                break;
            case "resume":
                resultCode = 339;
                break;
        }
        return resultCode;
    }
}
