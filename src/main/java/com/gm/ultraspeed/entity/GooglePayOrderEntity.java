package com.gm.ultraspeed.entity;

/**
 * Order record for a Google Play payment, with the same order fields as its siblings.
 */
public class GooglePayOrderEntity extends BasePayOrderEntity {

    String uid;
    String price;
    String product;
    String status;
    String order_id;
    String create_time;
    String pay_type;
    String update_time;

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct() {
        return product;
    }
}
