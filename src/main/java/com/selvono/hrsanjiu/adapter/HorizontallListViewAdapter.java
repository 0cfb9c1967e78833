/*
 * Feeds a row of image thumbnails, one for each url in the given list, to an adapter view.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvono.hrsanjiu.R;
import com.evterio.network.manager.AsyImageLoader;

import java.util.List;

/**
 * 签到详情附件缩略图Adapter; an item is its position.
 */
public class HorizontallListViewAdapter extends BaseAdapter {

	private List<String> mUrls;
	private Context mContext;
	/**
	 * One size, passed to the loader for every row.
	 */
	private Point mPoint = new Point(100, 100);

	public HorizontallListViewAdapter(Context context, List<String> urls) {
		this.mContext = context;
		this.mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls != null ? mUrls.size() : 0;
	}

	@Override
	public Integer getItem(int position) {
		// Items are their positions; rows reach their url through mUrls directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused; the image is set again on each call, so a
			// reused row shows its new url.
			convertView = View.inflate(mContext, R.layout.activity_mapvisit_detail_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img);
		AsyImageLoader.setImage(image, R.drawable.image_detail_load, R.drawable.img_default_pic, mUrls.get(position),
				mPoint, null);
		return convertView;
	}
}
