/*
 * Binds a list of Lately records to rows of a ListView, each showing a name and an icon. Rows
 * reuse their inflated view through a ViewHolder stored as the view tag. An icon with a path gets
 * the app host prepended and is fetched asynchronously. On completion the ListView passed in is
 * searched, so the bitmap only lands on a row still tagged with that URL.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.Lately;
import com.evterio.network.manager.AsyImageLoader;

import java.util.List;

/**
 * 左侧滑点击记录Adapter
 */
public class LeftClickRecordAdapter extends BaseAdapter {

	private List<Lately> mLatelys;
	private Context mContext;
	private ListView mListView;
	private Point mPoint = new Point(60, 60);

	public LeftClickRecordAdapter(Context context, List<Lately> latelys, ListView listView) {
		this.mContext = context;
		this.mLatelys = latelys;
		this.mListView = listView;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return mLatelys != null ? mLatelys.size() : 0;
	}

	@Override
	public Lately getItem(int position) {
		return mLatelys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_lately, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.lately_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.lately_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Lately lately = getItem(position);
		viewHolder.name.setText(lately.getName());
		//加载图片
		String url = lately.getIcon();
		// An empty or null icon path shows the default drawable without starting a load.
		if (TextUtils.isEmpty(url)) {
			viewHolder.icon.setImageResource(R.drawable.ic_app_load);
		} else {
			url = AppContext.getInstance().getAppHost() + url;
			// Tagging the ImageView with the full URL lets the callback find it. If the row was
			// recycled for another item, its tag differs and the result is dropped.
			viewHolder.icon.setTag(url);
			AsyImageLoader.setImage(viewHolder.icon, R.drawable.ic_app_load, url,
					mPoint, new AsyImageLoader.NetImgCallBack() {
						
						@Override
						public void resultImgCall(Bitmap bitmap, String url) {
							ImageView icon = (ImageView) mListView.findViewWithTag(url);
							if (icon != null && bitmap != null) {
								icon.setImageBitmap(bitmap);
							}
						}
					});
		}
		return convertView;
	}

	
	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
