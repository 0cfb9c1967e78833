/*
 * Lists the AFile entries of AccessLookZipActivity as rows showing a name, a folder or file icon,
 * and an arrow that appears only for folders. Rows are recycled through a ViewHolder stored in
 * each view's tag.
 */
package com.evterio.access.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterio.access.R;
import com.evterio.access.activity.AccessLookZipActivity;

import java.util.ArrayList;
import java.util.List;

public class AccessLookZipAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this list with the caller's, which may be null; getCount treats
     * null as empty.
     */
    private List<AccessLookZipActivity.AFile> mAFiles = new ArrayList<>();

    public AccessLookZipAdapter(Context context, List<AccessLookZipActivity.AFile> afiles) {
        mContext = context;
        mAFiles = afiles;
    }

    @Override
    public int getCount() {
        return mAFiles != null ? mAFiles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; it returns null here and 0 as every row id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given, and its child views are
        // cached in the tag so later rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.as_item_look_zip, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.access_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.access_item_name);
            holder.toIcon = (ImageView) convertView.findViewById(R.id.access_item_to);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccessLookZipActivity.AFile file = mAFiles.get(position);
        // Both icon and arrow visibility are set on every call, since a recycled row may still
        // show the previous entry's state.
        if (file.isDty()) {
            holder.icon.setImageResource(R.drawable.as_dty);
            holder.toIcon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageResource(R.drawable.as_file);
            holder.toIcon.setVisibility(View.GONE);
        }
        holder.name.setText(file.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView icon, toIcon;
        TextView name;
    }
}
