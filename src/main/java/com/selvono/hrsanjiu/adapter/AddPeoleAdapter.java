/*
 * Fills a GridView with people; each cell shows a name and an avatar. AsyImageLoader fetches the
 * avatar from the app host joined with the person's image address. Cells are reused through a
 * ViewHolder, and the avatar URL is set as the ImageView's tag so the load callback can find the
 * cell that still shows that person.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.entity.People;
import com.evterio.network.manager.AsyImageLoader;

import java.util.List;

public class AddPeoleAdapter extends BaseAdapter {
	private Context mContext;
	private List<People> mUsers;
	/**
	 * Size passed to the image loader for every avatar, 150 by 150.
	 */
	private Point mPoint = new Point(150,150);
	private GridView mGridView;
	
	public AddPeoleAdapter(Context context, List<People> users, GridView gridView) {
		this.mContext = context;
		this.mUsers = users;
		this.mGridView = gridView;
	}
	
	public int getCount() {
		// A null list counts as empty, so the grid then asks for no cells.
		return mUsers != null ? mUsers.size() : 0;
	}

	public People getItem(int position) {
		return mUsers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_add_people_gallery, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.add_member_iv);
			viewHolder.name = (TextView) convertView.findViewById(R.id.add_member_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		People people = getItem(position);
		viewHolder.name.setText(people.getUserName());
		String imagePath = AppContext.getInstance().getAppHost()+people.getImageAddress();
		// The URL tag is what matches a late bitmap to its cell. If the cell has since been reused
		// for someone else, findViewWithTag returns no view for the old path and the bitmap is
		// dropped.
		viewHolder.image.setTag(imagePath);
		AsyImageLoader.setImage(viewHolder.image, R.drawable.ic_people_default, imagePath, mPoint, new AsyImageLoader.NetImgCallBack() {
			@Override
			public void resultImgCall(Bitmap bitmap, String path) {
				ImageView imageView = (ImageView) mGridView.findViewWithTag(path);
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
