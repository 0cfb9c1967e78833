/*
 * Shows user functions grouped by module, where each row has a function title and a check icon,
 * plus a module heading shown only on the first row of each run of equal module names. The
 * grouping relies on the list already being ordered so that items of one module sit next to each
 * other; otherwise the heading repeats for each separate run. The check icon mirrors each item's
 * check flag, which is read here but never changed.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;

import java.util.ArrayList;
import java.util.List;

public class UserFuncAdapter extends BaseAdapter{
	private Context mContext;
	private List<UserFuncItem> datas = new ArrayList<UserFuncItem>();
	public UserFuncAdapter(Context context, List<UserFuncItem> list){
		this.mContext = context;
		this.datas = list;
	}
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public UserFuncItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_user_func, null);
			holder.module = (TextView) convertView.findViewById(R.id.tv_module_title);
			holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.func = (TextView) convertView.findViewById(R.id.tv_func_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserFuncItem item = getItem(position);
		// Position 0 has no earlier item, so it always shows its heading; for modules A, A, B the
		// headings are visible, gone, visible.
		if(position == 0){
			//如果是第一个条目  则显示模块名称
			holder.module.setVisibility(View.VISIBLE);
		}else{
			UserFuncItem funcItem = getItem(position - 1);
			if(item.moduleName.equals(funcItem.moduleName)){
				holder.module.setVisibility(View.GONE);
			}else{
				holder.module.setVisibility(View.VISIBLE);
			}
				
		}
		// The text is set even when the heading is hidden, so a recycled row never keeps a stale
		// module name.
		holder.module.setText(item.moduleName);
		if(item.check){
			holder.check.setImageResource(R.drawable.ic_fwyzc_select_find_more);
		}else{
			holder.check.setImageResource(R.drawable.ic_fwyzc_select_unfind);
		}
		
		holder.func.setText(item.funcName);
		return convertView;
	}
	class ViewHolder{
		TextView module;
		TextView func;
		ImageView check;
	}
	public static class UserFuncItem{
		public String moduleName;
		public String fid;
		public String funcName;
		public boolean check;
		/**
		 * New items always start unchecked.
		 */
		public UserFuncItem(String moduleName, String fid, String funcName){
			this.moduleName = moduleName;
			this.fid = fid;
			this.funcName = funcName;
			this.check = false;
		}
	}
}
