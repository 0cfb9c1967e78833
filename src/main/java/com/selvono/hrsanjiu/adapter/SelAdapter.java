/*
 * Backs a list of saved login accounts, where each row shows a login name and a remove icon.
 * getView binds each row's remove icon to one shared listener and stores the row's UASel as the
 * icon's tag. A click takes that entry out of the shared list, refreshes the list, deletes the
 * account through UserDao and then reports the login name through SelectUserCallback. The list
 * passed to the constructor is held as given, so the caller's list shrinks too.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.db.UserDao;
import com.selvono.hrsanjiu.entity.UASel;

import java.util.ArrayList;
import java.util.List;

public class SelAdapter extends BaseAdapter{
	private Context c; 
	/**
	 * The initial empty list is replaced by the constructor argument; if that argument is null,
	 * getCount reports zero rows and getItem returns null.
	 */
	private List<UASel> UAlist=new ArrayList<UASel>(); 
	private UserDao mUserDao;
	private SelectUserCallback mCallback;
	
	public SelAdapter(Context c, List<UASel> UAlist, SelectUserCallback callback) {
		super();
		this.c = c;
		this.UAlist = UAlist;
		this.mCallback = callback;
		mUserDao = new UserDao(c);
	}

	@Override
	public int getCount() {
		return UAlist!=null ? UAlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return UAlist!=null?UAlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each row view is inflated once and its child views are cached in a ViewHolder tag,
			// so recycled rows skip the findViewById lookups.
			convertView = View.inflate(c, R.layout.item_select_account, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_select_account_name);
			holder.cancel = (ImageView) convertView.findViewById(R.id.item_select_account_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UASel us = UAlist.get(position);
		
		holder.name.setText(us.getLoginName());
		// The tag is set on every bind because a recycled row may have shown a different account
		// before.
		holder.cancel.setTag(us);
		holder.cancel.setOnClickListener(onClickListener);
		return convertView;
	}
	
	class ViewHolder {
		ImageView cancel;
		TextView name;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UASel us = (UASel) v.getTag();

			// The list is changed and notified before the database delete and the callback run;
			// both of those use the login name read from the removed entry.
			UAlist.remove(us);
			notifyDataSetChanged();

			String loginName = us.getLoginName();
			mUserDao.deleteUs(loginName);
			
			
			mCallback.removeUser(loginName);
		}
	};
	
	public interface SelectUserCallback {
		void removeUser(String loginName);
	}

}
