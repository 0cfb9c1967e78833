/*
 * Builds the left side menu from an inflated layout: a header with the cached user's details, four
 * more entries, and a list of recently opened functions. The header and each entry report a view
 * type to the listener. The recent list is one shared mLatelys that the adapter displays. A
 * background thread loads the stored entries and reverses them, then hands them to mHandler, which
 * merges them on the Looper thread that built the panel. refreshLatelyList moves or inserts a
 * function at the top of that list, and tapping a row opens its page in WebViewActivity.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.activity.WebViewActivity;
import com.selvono.hrsanjiu.adapter.LeftClickRecordAdapter;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.db.LeftLatelyDao;
import com.selvono.hrsanjiu.entity.Lately;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.entity.UserInfo;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeftMenuPanel implements View.OnClickListener{
	/**
	 * View types passed to onChangeView, one for each area handled in onClick; for example, a tap
	 * on the setting_layout row reports 3.
	 */
	public static final int MyInfo_layout = 0;
	public static final int workspace_layout = 1;
	public static final int linkman_layout = 2;
	public static final int setting_layout = 3;
	public static final int ExitApp = 4;
	
	private LeftClickRecordAdapter mAdapter;
	private LeftLatelyDao mLatelyDao;	
	/**
	 * Backing list shared with mAdapter, which is told to redraw after each change; entries are
	 * matched by getKey().
	 */
	private List<Lately> mLatelys = new ArrayList<Lately>();
	private Context mContext;
	private ListView mListView;
	private View mLeftView;
	private CircleImageView mImageView;
	private onChangeViewListener mOnChangeViewListener;
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the panel;
	 * both the stored-entry merge and the delayed broadcast run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stored entries join on the main thread, after any that refreshLatelyList put first.
			for (Lately lately : (List<Lately>) msg.obj) {
				// Skips a stored entry whose key is already listed, including one added earlier in
				// this loop; stored [X, Y, X] merged into an empty list gives [X, Y].
				boolean shown = false;
				for (Lately first : mLatelys) {
					shown |= first.getKey().equals(lately.getKey());
				}
				if (!shown) {
					mLatelys.add(lately);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	public static interface onChangeViewListener{
		public void onChangeView(int viewType);
	} 
	
	/**
	 * initView must run before initData, because initData attaches the adapter to the ListView
	 * that initView looks up.
	 */
	public LeftMenuPanel(Context mContext) {
		super();
		this.mContext = mContext;
        mLeftView=LayoutInflater.from(mContext).inflate(R.layout.view_main_left, null);
        initView();
        initData();
	}
	
	
    private void initView() {
    	mListView = (ListView) mLeftView.findViewById(R.id.lately_list);
    	mImageView = (CircleImageView) mLeftView.findViewById(R.id.desktop_top_avatar);
    	
    	mLeftView.findViewById(R.id.desktop_top_layout).setOnClickListener(this);
    	mLeftView.findViewById(R.id.workspace_layout).setOnClickListener(this);
    	mLeftView.findViewById(R.id.linkman_layout).setOnClickListener(this);
    	mLeftView.findViewById(R.id.setting_layout).setOnClickListener(this);
    	mLeftView.findViewById(R.id.exit_linear).setOnClickListener(this);
    	
    	// The header text and avatar are filled only if a UserInfo is cached under this key;
    	// otherwise the layout's own content stays.
    	UserInfo userInfo = (UserInfo) DataCache.getInstance().get("user_info_object");
    	if(userInfo!=null){
    		
    		((TextView)mLeftView.findViewById(R.id.desktop_top_job)).setText(userInfo.parentOrgName);
    		((TextView)mLeftView.findViewById(R.id.desktop_top_name)).setText(userInfo.userName);
    		Util.initMyIcon(mContext, mImageView);
    	}
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			Lately lately=(Lately) parent.getItemAtPosition(position);
    			Intent intent = new Intent(mContext, WebViewActivity.class);
    			intent.putExtra("htmlPath",lately.getUrl());
    			AppManager.getAppManager().startActivity(mContext, intent);
    			
    			// The Runnable is posted to mHandler and runs on its thread without passing
    			// through handleMessage, about 100 ms after the activity start is requested.
    			mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		    			mContext.sendBroadcast(new Intent(PubConstant.MAIN_TO_LEFT));
					}
				}, 100);
    		}
		}); 
	}


	/**
     * 初始化各个数据
     */
    private void initData() {
        mLatelyDao = new LeftLatelyDao(mContext);
        // The adapter must exist before the loader thread starts, because handleMessage calls
        // notifyDataSetChanged on it.
        mAdapter = new LeftClickRecordAdapter(mContext, mLatelys, mListView);
        mListView.setAdapter(mAdapter);
        new Thread(){
        	public void run() {
        		// Runs off the Looper thread, and the loaded list reaches mLatelys only through
        		// the message below.
        		List<Lately> stored = mLatelyDao.findAllLately();
        		// The store keeps the oldest first; the menu shows the newest first.
        		Collections.reverse(stored);
        		mHandler.sendMessage(mHandler.obtainMessage(0, stored));
        	};
        }.start();
        
    }
	
	
    /**
     * 刷新左边的最近栏
     * 
     * @param moduleFunc
     */
	public void refreshLatelyList(ModuleFunc moduleFunc) {

		// With keys [A, B, C], refreshing B removes it and reinserts it first, giving [B, A, C]; a
		// key not yet listed is simply placed first.
		String key=moduleFunc.getFunckey();
		
		// 1.判断lately中是否存在key
		int position = -1;
		for (int i = 0; i < mLatelys.size(); i++) {
			if (mLatelys.get(i).getKey().equals(key)) {
				position = i;
				break;
			}
		}

		// 2.删除重复
		if (position != -1) {
			mLatelys.remove(position);
		}

		// 3.添加
		String icon=moduleFunc.getFicon();
		String name=moduleFunc.getFtitle();
		// An empty interface URL falls back to the page stored for the same key, or to an empty
		// string if none is stored; the store is read on the calling thread.
		String utl=TextUtils.isEmpty(moduleFunc.getInterfaceUrl()) ? storedUrl(key) : moduleFunc.getInterfaceUrl();
		mLatelys.add(0, new Lately(icon,name,key,utl));
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}
    
    /** The page that the store keeps for the function of this key, as its tile opened it. */
    private String storedUrl(String key) {
    	for (Lately lately : mLatelyDao.findAllLately()) {
    		if (lately.getKey().equals(key)) {
    			return lately.getUrl();
    		}
    	}
    	return "";
    }

    public View getView(){
    	return mLeftView;
    }
    
    public void setOnChangeViewListener(onChangeViewListener l){
    	this.mOnChangeViewListener = l;
    }


	@Override
	public void onClick(View v) {
		// Other ids fall through to the default, and no area does anything until a listener is
		// set.
		switch (v.getId()) {
		case R.id.desktop_top_layout:
			if (mOnChangeViewListener != null) {
				mOnChangeViewListener.onChangeView(MyInfo_layout);
			}
			break;
		case R.id.workspace_layout:
			if (mOnChangeViewListener != null) {
				mOnChangeViewListener.onChangeView(workspace_layout);
			}
			break;
		case R.id.linkman_layout:
			if (mOnChangeViewListener != null) {
				mOnChangeViewListener.onChangeView(linkman_layout);
			}
			break;
		case R.id.setting_layout:
			if (mOnChangeViewListener != null) {
				mOnChangeViewListener.onChangeView(setting_layout);
			}
			break;
		case R.id.exit_linear:
			if (mOnChangeViewListener != null) {
				mOnChangeViewListener.onChangeView(ExitApp);
			}
			break;
		default:
			break;
		}
	}
	
	
}
