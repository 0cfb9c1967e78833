/*
 * Lists Baidu map search results, one row per PoiInfo, each showing its name and address.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.selvono.hrsanjiu.R;

import java.util.List;

/**
 * 地址纠偏搜索结果Adapter
 */
public class MapSCorrectAdapter extends BaseAdapter {

	private List<PoiInfo> mPois;
	private Context mContext;

	public MapSCorrectAdapter(Context context, List<PoiInfo> pois) {
		this.mContext = context;
		// The list is kept, not copied, so a caller that changes it and then calls
		// notifyDataSetChanged updates the rows.
		this.mPois = pois;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is asked for and getItem is not reached from
		// getView.
		return mPois != null ? mPois.size() : 0;
	}

	@Override
	public PoiInfo getItem(int position) {
		return mPois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused; both texts are set again on every call.
			convertView = View.inflate(mContext, R.layout.maps_corret_ad_item, null);
		}
		PoiInfo poi = getItem(position);
		((TextView) convertView.findViewById(R.id.shop_name)).setText(poi.name);
		((TextView) convertView.findViewById(R.id.shop_address)).setText(poi.address);
		return convertView;
	}
}
