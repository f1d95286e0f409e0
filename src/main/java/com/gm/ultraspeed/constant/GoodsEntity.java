/*
 * Serializable data holder for one purchasable item, which GoodsAdapter reads to fill a store row:
 * two image resource ids, a description, a display price string, a product id and an integer
 * price. The string fields start as empty strings, not null.
 */
package com.gm.ultraspeed.constant;

import java.io.Serializable;

public class GoodsEntity implements Serializable {
	private int img_dazhe;
	private int img_feiji;
	private String goodDiscription = "";
	/**
	 * An empty value makes GoodsAdapter show its default-price view in place of this text.
	 */
	private String goodsPriceString = "";
	private String goodsId = "";
	private int price;

	public String getGoodDiscription() {
		return goodDiscription;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsPriceString() {
		return goodsPriceString;
	}

	public int getImg_dazhe() {
		return img_dazhe;
	}

	public int getImg_feiji() {
		return img_feiji;
	}

	public int getPrice() {
		return price;
	}

	public void setGoodDiscription(String goodDiscription) {
		this.goodDiscription = goodDiscription;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsPriceString(String goodsPriceString) {
		this.goodsPriceString = goodsPriceString;
	}

	public void setImg_dazhe(int img_dazhe) {
		this.img_dazhe = img_dazhe;
	}

	public void setImg_feiji(int img_feiji) {
		this.img_feiji = img_feiji;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * For id "p", price 18 and description "30 days" this yields "p 18 30 days".
	 */
	@Override
	public String toString() {
		return getGoodsId() + " " + getPrice() + " " + getGoodDiscription();
	}

}
