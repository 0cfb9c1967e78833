/*
 * Builds the home tab: a three-page auto-rotating banner with dot indicators, and a list holding
 * one module of the user's functions. It also downloads public resource zips for module functions.
 * loadUserFuncs stores the user's function ids in DataCache under "userFuncs", and refresh turns
 * them into ModuleFunc objects cached under "func_" + id. startDownOtaFuncZip decides which zips
 * need downloading. downloadPublicZip counts download begins and ends to start and stop the host
 * activity's progress animation, and records a per-module download state in DataCache. Broadcasts
 * trigger a new download round, an adapter redraw, or a rebuild of the list.
 */
package com.selvono.hrsanjiu.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.MainFragmentActivity;
import com.selvono.hrsanjiu.adapter.ModuleAdapter;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.entity.Banner;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.utils.ZipUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.DownloadFileManager;
import com.evterio.network.manager.DownloadFileManager.DownloadListenner;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.RequestTask.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 控制首页
 */
public class HomePageFragment extends BaseFragment implements OnPageChangeListener {
	/**
	 * The inflated root, kept so initView can find child views after onCreateView returns.
	 */
	private View view;
	
	private ListView mListView;
	/**
	 * This list is shared with the adapter; refresh changes it in place and then notifies the
	 * adapter.
	 */
	private List<Module> mModuleList = new ArrayList<Module>();
	private ModuleAdapter mModuleAdapter;
	
	
	private ViewPager pager;
	private ArrayList<Banner> list;
	private ImagePagerAdapter adapter;
	
	private LinearLayout image_num;
	
	/**
	 * One dot per banner page; its length of 3 matches ImagePagerAdapter.getCount.
	 */
	private ImageView[] points;

	/**
	 * The page the next handler tick will show; onPageSelected also sets it.
	 */
	private int currentImage = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_page, container,
				false);
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must precede initData, which uses the views; super is called last.
		initView();
		initData();
		initReceiver();
		super.onActivityCreated(savedInstanceState);
	}
	
	
	private void initView(){
		mListView = (ListView)view.findViewById(R.id.main_tab_work_list);
		pager=(ViewPager)view.findViewById(R.id.vPager);
		image_num=(LinearLayout)view.findViewById(R.id.image_num);
		pager.setOnPageChangeListener(this);
	}

	private void initData() {
		PageViewData();
		startDownOtaFuncZip();
		
		mModuleAdapter = new ModuleAdapter(mModuleList, getActivity());
		mListView.setAdapter(mModuleAdapter);
		
		// The list stays empty until the request returns and refresh fills it.
		loadUserFuncs();
	}
	
	@Override
	public void onDestroyView() {
		// onActivityCreated registers and starts them again for a new view.
		getActivity().unregisterReceiver(receiver);
		// Drops the pending rotation tick so the handler stops touching the pager after the view
		// is gone.
		taggletHandler.removeMessages(0);
		super.onDestroyView();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PubConstant.REFRESH_DWONLOAD_PUBLIC_ZIP);
		filter.addAction(PubConstant.REFRESH_MODULE_FUNC);
		filter.addAction(PubConstant.REFRESH_USER_FUNC);
		filter.addAction(PubConstant.REFRESH_QIPAO);
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(PubConstant.REFRESH_DWONLOAD_PUBLIC_ZIP.equals(action)){
				// Both counters are reset so begins and ends are compared only within this round.
				animaNum = 0;
				animaTag = 0;
				startDownOtaFuncZip();
			}else if(PubConstant.REFRESH_MODULE_FUNC.equals(action)){
				mModuleAdapter.notifyDataSetChanged();
			}else if(PubConstant.REFRESH_USER_FUNC.equals(action)){
				refresh();
			}else if(PubConstant.REFRESH_QIPAO.equals(action)){
				mModuleAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void refreshFragment() {
		
	}

	/**
	 * animaNum counts finished or failed downloads in the current round, and animaTag counts
	 * started ones. Example: two downloads begin, so animaTag is 2 and the animation started on
	 * the first; after both end, animaNum is 2, it equals animaTag, and the animation stops.
	 */
	private int animaNum;
	private int animaTag;
	private void downloadPublicZip(final String mid, final String zip){
		// The download URL is the app host followed by the zip's path.
		String downloadUrl = AppContext.getInstance().getAppHost() + zip;
		DownloadFileManager.downloadFile(getActivity(), downloadUrl, new DownloadListenner(){

			@Override
			public void downloadProgress(String path, int progress) {
				
			}
			
			@Override
			public void downloadFinish(String path, File saveFile) {
				try {
					// Only a complete unzip deletes the archive and removes the zip's preference
					// entry. That entry is the update mark startDownOtaFuncZip checks, so a failed
					// unzip leaves the mark and the zip is fetched again on a later round.
					boolean isUnzipComplete = ZipUtil.unzip(saveFile.getAbsolutePath(), FilePathUtils.getDefaultUnzipFile() + "/");
					if(isUnzipComplete) {
						if(saveFile.exists()) saveFile.delete();
						
						PreferenceUtils.getInstance().remove(zip);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
				
				animaNum ++;
				if(animaNum == animaTag){
					//此次请求下载任务完了
					stopAnimation();
				}
				// Per-module state in DataCache: true while downloading, false after an error, and
				// removed after a finish.
				DataCache.getInstance().remove(mid);
			}
			
			@Override
			public void downloadError(String path) {
				ToastUtil.showToast(getActivity(), "公共资源文件下载失败");
				animaNum ++;
				if(animaNum == animaTag){
					//此次请求下载任务完了
					stopAnimation();
				}
				DataCache.getInstance().put(mid, false);
			}
			
			@Override
			public void downloadBegin(String path, int allSize) {
				animaTag ++;
				// The first begin of a round starts the animation; each begin marks its module as
				// downloading.
				if(animaTag == 1){
					//此次请求需要下载文件，第一次出现开启请求动画。
					startAnimation();
				}
				DataCache.getInstance().put(mid, true);
			}
		});
	}
	
	private void startAnimation(){
		((MainFragmentActivity)getActivity()).startPro();
	}
	private void stopAnimation(){
		((MainFragmentActivity)getActivity()).stopPro();
	}
	
	private void loadUserFuncs(){
		PubURL pubUrl = new PubURL();
		pubUrl.setUrl(RequestConfig.LoadUserFuncs.url.getValue().toString());
		pubUrl.setRequestType("GET");
		
		new RequestTask(getActivity(), new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject){
				ArrayList<String> userFuncs = new ArrayList<String>();
				// A null response or a missing array yields an empty list.
				if(jsonObject != null){
					JSONArray arr = jsonObject.optJSONArray("userFuncs");
					for(int i=0; arr!= null && i< arr.length() ; i++){
						userFuncs.add(arr.optString(i));
					}
				}
				
				DataCache.getInstance().put("userFuncs", userFuncs);
				refresh();
			}
			
			@Override
			public void responseException(String errorMessage){
				// On failure an empty list is cached, so refresh still shows the trailing add
				// entry.
				DataCache.getInstance().put("userFuncs", new ArrayList<String>());
				refresh();
			};
		}, true, "", "").execute(pubUrl);
	}

	@SuppressWarnings("unchecked")
	private void startDownOtaFuncZip(){
		// Modules are read from DataCache under "public_function_key"; if that is null or empty,
		// nothing is downloaded.
		List<Module> publicZipModules = (List<Module>) DataCache.getInstance().get(
				"public_function_key");
		if (publicZipModules != null && publicZipModules.size() > 0) {
			for (Module mMoudle : publicZipModules) {
				List<ModuleFunc> moudleFuncs = mMoudle.getModuleFuncs();
				for (ModuleFunc moudleFunc :moudleFuncs) {
					String zip = moudleFunc.getZip();
					if (TextUtils.isEmpty(zip)) {
						// 此功能项没有公共资源文件
					} else {
						// 此功能项有公共资源文件
						String unZipDirName = zip
								.substring(zip.lastIndexOf("_") + 1,
										zip.lastIndexOf("."));
						File unZipFile = new File(
								FilePathUtils.getDefaultUnzipFile(),
								unZipDirName);
						if (!unZipFile.exists()) {
							//资源文件不存在，需要下载
							downloadPublicZip(mMoudle.getmId(), zip);
						} else {
							//已经存在了，判断是否有版本更新
							if (PreferenceUtils.getInstance().isContains(zip)) {
								downloadPublicZip(mMoudle.getmId(), zip);
							}
						}
					}
				}
			}
		}
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * The inflater is taken from the activity when the adapter is constructed.
		 */
		private LayoutInflater inflater = getActivity().getLayoutInflater();
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			// The page count is fixed at three; it must match the number of dots built in
			// PageViewData.
			return 3;
		}
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.mian_activity_company_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			((ViewPager) view).addView(imageLayout, 0);
			
			imageView.setBackground(getActivity().getResources().getDrawable(R.drawable.banerimg));
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	}
	
	private void PageViewData(){//数据
		// Three dots, one for each adapter page.
		points = new ImageView[3];
		list = new ArrayList<Banner>();
		image_num.removeAllViews();
		
		for (int i = 0; i < points.length; i++) {
			ImageView image=new ImageView(getActivity());
			LinearLayout.LayoutParams capultItemLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			capultItemLayoutParams.setMargins(15, 0, 0, 0);
			capultItemLayoutParams.gravity=Gravity.CENTER;
			image.setLayoutParams(capultItemLayoutParams);
			image_num.addView(image);
			points[i] = image;
		}
		
		BindPageViewAdapter();
		// The first rotation tick comes after 3 seconds; handleMessage schedules each later tick 2
		// seconds apart.
		taggletHandler.sleep(3000);
		choiceImages(0);
	
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		// After a manual swipe to page 2, the next tick sets page 2 again and then wraps
		// currentImage to 0.
		choiceImages(arg0);
		currentImage = arg0;
	}
	
	
	
	private void BindPageViewAdapter(){//设置适配器
		adapter=new ImagePagerAdapter();
		pager.setAdapter(adapter);
	}
	
	/**
	 * Highlights the dot at position and resets every other dot.
	 */
	private void choiceImages(int position){
		for (int i = 0; i < points.length; i++) {
			if(position==i){
				points[i].setBackgroundResource(R.drawable.shape_corner_route_on);
			}else{
				points[i].setBackgroundResource(R.drawable.shape_corner_route);
			}
		}
	}
	
	/**
	 * A Handler created without a looper argument binds to the looper of the thread that
	 * constructs the fragment.
	 */
	TaggleHandler taggletHandler = new TaggleHandler();	
	class TaggleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			pager.setCurrentItem(currentImage);// 显示第几个View
			// The next tick is scheduled before currentImage advances. From currentImage 2, equal
			// to points.length - 1, it wraps to 0.
			taggletHandler.sleep(2000);
			// After the last of the banner's pages, the next tick shows the first again.
			if (currentImage >= points.length - 1) {
				currentImage = 0;
			} else {
				currentImage++;
			}
		}
		/**
		 * Removing message 0 first keeps at most one tick queued, so each call restarts the delay.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	
	@SuppressWarnings("unchecked")
	private void refresh(){
		ArrayList<String> userFuncs = (ArrayList<String>) DataCache.getInstance().get("userFuncs");
		List<ModuleFunc> moduleFuncs = new ArrayList<ModuleFunc>();
		if(userFuncs != null){
			for(String id: userFuncs){
				// Ids with no ModuleFunc cached under "func_" + id are skipped.
				ModuleFunc f = (ModuleFunc)DataCache.getInstance().get("func_" + id);
				if(f!= null) moduleFuncs.add(f);
			}
		}
		// 需要添加最后一项的点击为其他
    	moduleFuncs.add(new ModuleFunc("ADD_USER_FUNC", ""));
    	// Each refresh replaces the list with a single module, so repeated calls do not add
    	// duplicates.
    	mModuleList.clear();
    	mModuleList.add(new Module("常用功能", moduleFuncs));
		
    	mModuleAdapter.notifyDataSetChanged();
	}
}
