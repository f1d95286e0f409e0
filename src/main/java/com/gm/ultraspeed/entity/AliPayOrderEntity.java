/*
 * Holds one payment order as plain strings, with a getter and setter for each field and no checks
 * or conversion. Price, status and both timestamps stay text, so callers must parse them. The
 * payment parameters are a single string, alipay_param.
 */
package com.gm.ultraspeed.entity;

public class AliPayOrderEntity extends BasePayOrderEntity{

    /**
     * The fields are package-private and spelled in snake_case. Any code that maps them by name
     * depends on these exact spellings.
     */
    String uid;
    String price;
    String product;
    String status;
    String order_id;
    String create_time;
    String pay_type;
    /**
     * Unlike the WeChat order type, which holds a WXParam object, this order keeps its parameters
     * as one string.
     */
    String alipay_param;
    String update_time;

    public String getAlipay_param() {
        return alipay_param;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setAlipay_param(String alipay_param) {
        this.alipay_param = alipay_param;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
