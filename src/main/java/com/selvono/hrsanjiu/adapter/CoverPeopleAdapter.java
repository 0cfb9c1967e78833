/*
 * Lists people under catalog headings, drawing a heading only on the first row of each run of
 * equal catalogs. As a SectionIndexer, it maps a section character to the first row whose catalog
 * starts with it. The userId "gsbm" gets a fixed icon and no checkbox. Every other row gets an
 * async avatar and, while AddPeopleFragActivity.isSelectPeople is set, a checkbox ticked from the
 * shared mPeoples map. refreshList swaps in a new list and redraws.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.AddPeopleFragActivity;
import com.selvono.hrsanjiu.entity.People;
import com.evterio.network.manager.AsyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CoverPeopleAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The constructor replaces this empty list with the caller's. mList can then be null, which
     * getCount and getPositionForSection both check for.
     */
    private List<People> mList = new ArrayList<People>();
    private Context mContext;
    private Point mPoint = new Point(120,120);
    private ListView mListView;

    public CoverPeopleAdapter(Context context, List<People> list, ListView listView) {
        this.mContext = context;
        this.mList = list;
        this.mListView = listView;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public People getItem(int position) {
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
            convertView = View.inflate(mContext, R.layout.item_cover_people, null);
            viewHolder.catelog = (TextView) convertView.findViewById(R.id.cover_people_item_catalog);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.cover_people_item_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.cover_people_item_name);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cover_people_item_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        People user = getItem(position);
        final String userId = user.getUserId();
        final String catalog = user.getCatalog();
        // A heading shows where the catalog changes: catalogs A, A, B show it on rows 0 and 2 and
        // hide it on row 1. Equal catalogs must sit next to each other to form one group, and
        // getCatalog must not return null, because equals is called on it.
        if (position == 0) {
            viewHolder.catelog.setVisibility(View.VISIBLE);
            viewHolder.catelog.setText(catalog);
        } else {
            String lastCatalog = mList.get(position - 1).getCatalog();
            if (catalog.equals(lastCatalog)) {
                viewHolder.catelog.setVisibility(View.GONE);
            } else {
                viewHolder.catelog.setVisibility(View.VISIBLE);
                viewHolder.catelog.setText(catalog);
            }
        }
        viewHolder.name.setText(user.getUserName());
        // The literal userId "gsbm" gets the ic_jiagou icon and a hidden checkbox, with no avatar
        // load and no tick state.
        if ("gsbm".equals(userId)) {
            viewHolder.icon.setImageResource(R.drawable.ic_jiagou);
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            if (AddPeopleFragActivity.isSelectPeople) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            String imagePath = AppContext.getInstance().getAppHost() + user.getImageAddress();
            // As in the other adapters, the path tag lets the callback set the bitmap only while
            // this row still shows the same person.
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
            // Ticking both ways on each bind stops a reused row from keeping another person's
            // selection.
            if(AddPeopleFragActivity.mPeoples.containsKey(user.getMapKey())) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    public void refreshList(List<People> users) {
        // The adapter keeps a reference to the caller's list, so later changes to that list show
        // on the next notifyDataSetChanged.
        this.mList = users;
        notifyDataSetChanged();
    }


    @Override
    public int getPositionForSection(int section) {
        // section is compared as a character code: for 'B' (66), the first row whose upper-cased
        // catalog starts with B is returned. The result is -1 when no row matches and 0 for a null
        // list; an empty catalog throws from charAt(0).
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                String catalog = mList.get(i).getCatalog();
                char firstChar = catalog.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    static class ViewHolder {
        ImageView icon;
        TextView catelog;
        TextView name;
        CheckBox checkBox;
    }
}
