/*
 * Lists CompanyItem rows. Type 0 rows get a fixed icon and no checkbox; every other row holds a
 * People whose avatar loads asynchronously. While AddPeopleFragActivity.isSelectPeople is set,
 * person rows show a checkbox, ticked when the person's map key is in
 * AddPeopleFragActivity.mPeoples. Selection therefore lives in that shared static map, not in the
 * adapter.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.AddPeopleFragActivity;
import com.selvono.hrsanjiu.entity.People;
import com.evterio.network.manager.AsyImageLoader;

import java.util.List;

public class CompanySectionAdapter extends BaseAdapter {
	private Context mContext;
	private List<CompanyItem> mList;
	/**
	 * Avatar size requested from the loader, 120 by 120.
	 */
	private Point mPoint = new Point(120, 120);
	private ListView mListView;
	public CompanySectionAdapter(Context context, List<CompanyItem> list, ListView listview) {
		this.mContext = context;
		this.mList = list;
		this.mListView = listview;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public CompanyItem getItem(int position) {
		return mList.get(position);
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
			convertView = View.inflate(mContext, R.layout.item_company, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.company_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.company_item_name);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.company_item_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CompanyItem item = getItem(position);
		viewHolder.name.setText(item.name);
		if (item.type == 0) {
			// Hiding the checkbox carries over when this view is reused. A person row makes it
			// visible again only while isSelectPeople is true.
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.icon.setImageResource(R.drawable.ic_jiagou);
		} else {
			if (AddPeopleFragActivity.isSelectPeople) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
			// Any type other than 0 must carry a People in obj, or this cast throws
			// ClassCastException.
			final People people = (People)item.obj;
			String imagePath = AppContext.getInstance().getAppHost() + people.getImageAddress();
			// Tagging the icon with the full path lets the callback find the row through
			// findViewWithTag, and drop the bitmap if the row has since been reused for another
			// person.
			viewHolder.icon.setTag(imagePath);
			AsyImageLoader.setImage(viewHolder.icon, R.drawable.ic_people_default, imagePath, mPoint,
					new AsyImageLoader.NetImgCallBack() {
						@Override
						public void resultImgCall(Bitmap bitmap,
								String path) {
							ImageView imageView = (ImageView) mListView
									.findViewWithTag(path);
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			// The checked state is set both ways on every bind, so a reused view never keeps
			// another person's tick.
			if(AddPeopleFragActivity.mPeoples.containsKey(people.getMapKey())) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView name;
		CheckBox checkBox;
	}
	
	public static class CompanyItem {
		public int type; // 0:机构 1:用户
		public String imgUrl;
		public String name;
		public Object obj;
		public CompanyItem(int type, String url, String name, Object obj) {
			this.type = type;
			this.imgUrl = url;
			this.name = name;
			this.obj = obj;
		}
	}
}
