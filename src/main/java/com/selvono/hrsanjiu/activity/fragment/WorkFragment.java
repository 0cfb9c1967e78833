/*
 * Shows the work tab. Modules are taken from DataCache under "function_key", then a request
 * fetches per-key counts. Those counts are written to DataCache, announced with a REFRESH_QIPAO
 * broadcast and saved through AccountDao on a background thread. A receiver on the activity hears
 * that broadcast and two others, and either redraws the list or resets the animation counters.
 * onActivityCreated fixes the order: views first, then data (which needs mListView), then the
 * receiver (whose handlers need mModuleAdapter).
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.ModuleAdapter;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.db.AccountDao;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WorkFragment extends BaseFragment {

	/**
	 * Backing list given to ModuleAdapter. It is only cleared and refilled in place, never
	 * reassigned, so the adapter always holds this same object.
	 */
	private List<Module> mModuleList = new ArrayList<Module>();
	private ModuleAdapter mModuleAdapter;
	private AccountDao mAccountDao = null;
    private View view;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private boolean isLoadBar;
	private int animaTag,animaNum;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in view so initView can find its children after this method returns.
		return view = inflater.inflate(R.layout.activity_tab_work, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		initData();
        initReceiver();
		super.onActivityCreated(savedInstanceState);
	}

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PubConstant.REFRESH_DWONLOAD_PUBLIC_ZIP);
        filter.addAction(PubConstant.REFRESH_MODULE_FUNC);
        filter.addAction(PubConstant.REFRESH_QIPAO);
        // The receiver is registered on the activity, not the fragment, and onDestroy unregisters
        // it from the same activity.
        getActivity().registerReceiver(receiver,filter);
    }
	
	private void initData() {
		mAccountDao = new AccountDao(getActivity());
		// Unchecked cast: whatever sits under "function_key" must be a List of Module. With no
		// entry the list stays empty and the adapter shows no rows.
		List<Module> modules = (List<Module>) DataCache.getInstance().get("function_key");
		if (modules != null) {
			// Items are copied into the adapter's own list, so later cache changes do not appear
			// without reloading. A recreated view starts the list again.
			mModuleList.clear();
			mModuleList.addAll(modules);
		}

		mModuleAdapter = new ModuleAdapter(mModuleList,getActivity());
		mListView.setAdapter(mModuleAdapter);
		// The count request starts again every time the fragment's activity is created.
		initUpdateSize(mModuleList);
	}
	
	private void initView() {
        mProgressBar = (ProgressBar)view.findViewById(R.id.main_tab_work_bar);
		mListView = (ListView)view.findViewById(R.id.main_tab_work_list);
	}

	private void initUpdateSize(List<Module> modules) {
		PubURL params = new PubURL();
		// Only the userAccount pair from RequestConfig is posted.
		params.setUrl(RequestConfig.HomeFragment_initUpdateSize.url.getValue());
		Map<String, String> postData = new HashMap<String, String>();
		postData.put(RequestConfig.HomeFragment_initUpdateSize.userAccount.toString(), RequestConfig.HomeFragment_initUpdateSize.userAccount.getValue());
		params.setPostData(postData);
		new RequestTask(getActivity(), new RequestTask.RequestListener(){
			@Override
			public void responseResult(JSONObject jsonObject) {
				// Each key under "detail" maps to a count, e.g. {"a":3} puts the string "3" under
				// "a" in DataCache. optInt turns a non-numeric value into 0.
				final JSONObject object = jsonObject.optJSONObject("detail");
				Iterator<?> iterator = object.keys();
				while(iterator.hasNext()){
					String key = (String)iterator.next();
					int value = object.optInt(key);
					DataCache.getInstance().put(key, value+"");
				}
				// This fragment's own receiver picks up the broadcast and calls
				// notifyDataSetChanged on the adapter.
				getActivity().sendBroadcast(new Intent(PubConstant.REFRESH_QIPAO));
				// Database writes run on a separate thread, while the cache update above stays on
				// the calling thread. The thread walks a fresh key iterator over the same JSON
				// object.
				new Thread(){
					public void run() {
						Iterator<String> iter = object.keys();
						while(iter.hasNext()){
							String key = iter.next();
							int value = object.optInt(key);
							mAccountDao.updateFunctionMsg(key, value);
						}
					};
				}.start();
			}
			@Override
			public void responseException(String errorMessage) {

			}
		}, false, "", "请求气泡消息").execute(params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        getActivity().unregisterReceiver(receiver);
	}

    /**
     * Both refresh actions only call notifyDataSetChanged. New modules put into DataCache are not
     * copied into mModuleList here, so the rows come from the list built in initData.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
           	if(PubConstant.REFRESH_DWONLOAD_PUBLIC_ZIP.equals(action))
           	{
           		animaTag = 0;
           		animaNum = 0;
           	}else if(PubConstant.REFRESH_MODULE_FUNC.equals(action))
           	{
           		mModuleAdapter.notifyDataSetChanged();
           	}else if(PubConstant.REFRESH_QIPAO.equals(action))
           	{
           		mModuleAdapter.notifyDataSetChanged();
           	}
		}
    };

	@Override
	public void refreshFragment() {
		System.out.println("Home----------------");
	}
}
