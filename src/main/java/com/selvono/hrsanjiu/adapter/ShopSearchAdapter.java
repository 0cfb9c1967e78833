/*
 * Lists the shops found by a search, one row per ShopEntity, each showing its name and address.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.ShopEntity;

import java.util.List;

/**
 * 门店搜索结果Adapter
 */
public class ShopSearchAdapter extends BaseAdapter {

	private List<ShopEntity> mShops;
	private Context mContext;

	public ShopSearchAdapter(Context context, List<ShopEntity> shops) {
		this.mContext = context;
		// The list is kept, not copied, so changing it and then calling notifyDataSetChanged
		// redraws the rows.
		this.mShops = shops;
	}

	@Override
	public int getCount() {
		// A null list reads as no rows.
		return mShops != null ? mShops.size() : 0;
	}

	@Override
	public ShopEntity getItem(int position) {
		// The position must be below getCount.
		return mShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is and gets the new shop's texts below.
			convertView = View.inflate(mContext, R.layout.activity_shop_search_item, null);
		}
		ShopEntity shop = getItem(position);
		((TextView) convertView.findViewById(R.id.shop_name)).setText(shop.getShopName());
		((TextView) convertView.findViewById(R.id.shop_address)).setText(shop.getShopAddress());
		return convertView;
	}
}
