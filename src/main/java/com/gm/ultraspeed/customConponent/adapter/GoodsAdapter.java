/*
 * ListView adapter that turns a list of GoodsEntity items into store rows, each showing a discount
 * image, an item image, the description text and a price string. A fallback default-price view is
 * visible only while an item's price string is empty. The list may be null, in which case the
 * adapter reports no rows.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.ultraspeed.constant.GoodsEntity;
import com.ultraspeed.vpn1.R;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	List<GoodsEntity> goods;
	/**
	 * Scratch reference to the entity of the row last built by getView; each call overwrites it.
	 */
	GoodsEntity item;
	Context context;
	LayoutInflater inflater;

	public GoodsAdapter(Context context, List<GoodsEntity> goods) {
		super();
		this.context = context;
		this.goods = goods;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so the list view does not ask getView for any position.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods == null ? null : goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row with no parent and does not reuse convertView, so every
		// returned view is fresh.
		View view = inflater.inflate(R.layout.item_shop_zhe, null);
		GoodsViewHolder holder = new GoodsViewHolder();
		item = goods.get(position);
		holder.discountImage = (ImageView) view
				.findViewById(R.id.img_dazhe_item_shop);
		holder.itemImage = (ImageView) view.findViewById(R.id.img_item_shop);
		holder.daysView = (TextView) view.findViewById(R.id.tv_days_item_shop);
		holder.priceView = (TextView) view
				.findViewById(R.id.tv_money_item_shop);
		holder.defaultPriceView = (TextView) view
				.findViewById(R.id.defalutPrice);
		holder.discountImage.setBackgroundResource(item.getImg_dazhe());
		holder.daysView.setText(item.getGoodDiscription());
		holder.priceView.setText(item.getGoodsPriceString());
		holder.itemImage.setBackgroundResource(item.getImg_feiji());
		// Checks the text actually set on the view: "" leaves the default-price view visible,
		// while "$4.99" hides it with INVISIBLE, which still keeps its layout space.
		if (holder.priceView.getText().length() > 0) {
			holder.defaultPriceView.setVisibility(View.INVISIBLE);

		} else {
			holder.defaultPriceView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	class GoodsViewHolder {
		ImageView discountImage = null;//缩图
		ImageView itemImage = null;//项目图片
		TextView priceView = null;//价钱
		TextView daysView = null;//天
		TextView defaultPriceView;
	}

}
