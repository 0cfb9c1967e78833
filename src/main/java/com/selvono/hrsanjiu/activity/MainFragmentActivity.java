package com.selvono.hrsanjiu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kingnode.androidpn.NotificationService;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.fragment.BaseFragment;
import com.selvono.hrsanjiu.activity.fragment.CommunicateFragment;
import com.selvono.hrsanjiu.activity.fragment.HomePageFragment;
import com.selvono.hrsanjiu.activity.fragment.SettingFragment;
import com.selvono.hrsanjiu.activity.fragment.WorkFragment;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.AndroidUtil;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.Util;
import com.selvono.hrsanjiu.widget.FlipperLayout;
import com.selvono.hrsanjiu.widget.LeftMenuPanel;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.Upload;
import com.evterio.network.widget.ProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{

	private FlipperLayout mRoot;
	private LeftMenuPanel mLeftMenu;
	private int index;
	private int currentTabIndex;
	private Button[] mTabs;
	private BaseFragment[] fragments;
	private TextView mTitleTxt;// title name
	private ImageView mImage;
	private ImageView mNewUpload;// 版本更新提示标志
	private ProgressDialog progressDialog;
	private View fragment_activity;
	private Context mContext;

	private volatile boolean uploading = false;
	private TextView msg_num;
	private ImageView msgIcon;
	private RelativeLayout msg_re;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		initGroupView();
		initFragment();
		startService();
		initReceiver();
		checkUpgload();
		recordLoginMsg();//记录应用登陆信息
		tGetMsgSize = new Timer();
		// The unread count is first fetched after 100 ms and then every 10 minutes on the Timer
		// thread; the UI update is posted to the main looper.
		tGetMsgSize.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getMsgSize();
			}
		}, 100, 10*60*1000);
	}
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PubConstant.SHOW_UPDATA_SOFT);
		intentFilter.addAction(PubConstant.REFRESH_LEFT_LATELY);
		intentFilter.addAction(PubConstant.MAIN_TO_LEFT);
		intentFilter.addAction(PubConstant.SHOW_NEW_LOGO);
		intentFilter.addAction(PubConstant.SHOW_MSG_ICON);
		this.registerReceiver(receiver, intentFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PubConstant.SHOW_UPDATA_SOFT.equals(action)) {
				checkUpgload();
			} else if (PubConstant.REFRESH_LEFT_LATELY.equals(action)) {
				// The left menu's recent list gets the function just opened.
				ModuleFunc mod = (ModuleFunc)intent.getSerializableExtra("function");
				mLeftMenu.refreshLatelyList(mod);
			} else if (PubConstant.MAIN_TO_LEFT.equals(action)) {
				mRoot.slideToLeft();
			} else if (PubConstant.SHOW_NEW_LOGO.equals(action)) {
				mNewUpload.setVisibility(View.VISIBLE);
			} else if (PubConstant.SHOW_MSG_ICON.equals(action)) {
				getMsgSize();
			}
		}
	};
	private void checkUpgload(){
		if(!TextUtils.isEmpty(AppContext.UpgradeUrl)){
			try{
				// A non-numeric UpgradeType is caught and logged, and no update dialog is shown.
				int upadteTpye = Integer.parseInt(AppContext.UpgradeType);
				Util.showUpdateDialog(mContext,AppContext.UpgradeUrl,getString(R.string.soft_update_prompt),getString(R.string.exit_prompt_title),upadteTpye,false);
			} catch(NumberFormatException nfe){
				nfe.printStackTrace();
			}
			
		}
	}
	private void initGroupView() {
		mRoot = new FlipperLayout(mContext);
		fragment_activity = LayoutInflater.from(this).inflate(R.layout.activity_main_fragment, null);
		// The tab layout fills the FlipperLayout, which becomes the content view; slideToLeft acts
		// on it.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.addView(fragment_activity, layoutParams);
		// The left menu is the pane under the tabs that MAIN_TO_LEFT slides to; its rows switch the
		// tabs (the user's own row the home tab) or leave the app.
		mLeftMenu = new LeftMenuPanel(mContext);
		mLeftMenu.setOnChangeViewListener(new LeftMenuPanel.onChangeViewListener() {
			@Override
			public void onChangeView(int viewType) {
				mRoot.slideToLeft();
				if (viewType == LeftMenuPanel.ExitApp) {
					Util.showLogOutDialog(mContext, getString(R.string.sign_app), true);
				} else {
					onTabClicked(mTabs[viewType]);
				}
			}
		});
		mRoot.addView(mLeftMenu.getView(), layoutParams);
		setContentView(mRoot);
		initView();
	}

	public void initView() {
		mTabs = new Button[4];
		mTabs[0] = (Button) fragment_activity.findViewById(R.id.main_home_bt);
		mTabs[1] = (Button) fragment_activity.findViewById(R.id.main_word_bt);
		mTabs[2] = (Button) fragment_activity.findViewById(R.id.main_contact_bt);
		mTabs[3] = (Button) fragment_activity.findViewById(R.id.main_me_bt);
		mTabs[0].setSelected(true);
		mTitleTxt = (TextView) findViewById(R.id.include_main_title_name);
		mImage = (ImageView) findViewById(R.id.include_main_title_image);
		mNewUpload = (ImageView) findViewById(R.id.main_new_logo_iv);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_title_layout);
		msg_re = (RelativeLayout) mainLayout.findViewById(R.id.msg_re);
		msg_re.setOnClickListener(this);
		msg_num = (TextView) findViewById(R.id.msg_num);
		mTitleTxt.setText(getString(R.string.main_home));
		mImage.setVisibility(View.GONE);
	}

	private void initFragment() {
		HomePageFragment homeFragment = new HomePageFragment();
		WorkFragment workFragment = new WorkFragment();
		CommunicateFragment communicateFragment = new CommunicateFragment();
		SettingFragment settingFragment = new SettingFragment();
		fragments = new BaseFragment[] { homeFragment, workFragment, communicateFragment, settingFragment };
		// Only the home fragment is added at startup; the other tabs are added on first selection
		// in currentTab.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).show(homeFragment).commit();
	}

	public void startPro() {
		progressDialog = ProgressDialog.createDialog(this, null, true);
		progressDialog.setMessage("");
		// setMessage runs before this null check, so the check does not guard it.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void stopPro() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void currentTab() {
		// Reselecting the current tab skips the transaction and only refreshes the selection state
		// and title.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			} else {
				// A tab already added is refreshed when shown again instead of being recreated.
				fragments[index].refreshFragment();
			}
			// Allows state loss so a tab switch after onSaveInstanceState does not throw.
			trx.show(fragments[index]).commitAllowingStateLoss();
		}
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
		switch (index) {
		case 0:
			mTitleTxt.setText(getString(R.string.main_home));
			break;
		case 1:
			mTitleTxt.setText(getString(R.string.main_worksop));
			break;
		case 2:
			mTitleTxt.setText(getString(R.string.main_contacts));
			break;
		case 3:
			mTitleTxt.setText(getString(R.string.set));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_re:
			Intent intent = new Intent(mContext,WebViewActivity.class);
			intent.putExtra("htmlPath","file://"+FilePathUtils.getDefaultUnzipFile()+"/MessageCenter/index.html" );
			AppManager.getAppManager().startActivity(mContext, intent);
			break;
		}
	}

	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.main_home_bt:
			index = 0;
			mTitleTxt.setText(getString(R.string.main_home));
			// The message entry is shown on the home and work tabs and hidden on contacts and
			// settings.
			msg_re.setVisibility(View.VISIBLE);
			break;
		case R.id.main_word_bt:
			msg_re.setVisibility(View.VISIBLE);
			index = 1;
			break;
		case R.id.main_contact_bt:
			msg_re.setVisibility(View.GONE);
			index = 2;
			break;
		case R.id.main_me_bt:
			msg_re.setVisibility(View.GONE);
			index = 3;
			break;
		}
		currentTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The uploading flag keeps each onResume from starting a second uploader while one is
		// running.
		if (!uploading) {
			uploading = true;
			new UploadThread().start();
		}
	}
	
	/**
	 * 应用程序登录信息的记录
	 */
	private void recordLoginMsg(){
		try {
				String netName = null; //wifi net wap
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0) ;
				ApplicationInfo applicationInfo = getApplicationInfo();
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();  
				// With no active network, no login record is sent.
				if (networkInfo!=null) {
					int type = networkInfo.getType();
					// Raw type codes are used; any other type leaves netName null in the posted
					// data.
					switch (type) {
						case 1:
							netName = "wifi";
							break;
						case 2:
							netName = "wap";
							break;
						case 3:
							netName = "net";
							break;
					}
					PubURL url = new PubURL();
					url.setUrl(RequestConfig.RecordLoginMsg.url.getValue().toString());
					url.setRequestType("POST");
					Map<String,String> postData = new HashMap<String, String>();
					postData.put(RequestConfig.RecordLoginMsg.appName.toString(),packageManager.getApplicationLabel(applicationInfo)
							.toString());
					postData.put(RequestConfig.RecordLoginMsg.appVersion.toString(), packageInfo.versionName);
					postData.put(RequestConfig.RecordLoginMsg.sysName.toString(), "anroid");
					postData.put(RequestConfig.RecordLoginMsg.sysVersion.toString(), Build.VERSION.RELEASE + "");
					postData.put(RequestConfig.RecordLoginMsg.netName.toString(), netName);
					url.setPostData(postData);
					new RequestTask(this,new RequestTask.RequestListener() {
						@Override
						public void responseResult(JSONObject json) {
						}
						@Override
						public void responseException(String exceptionMsg) {
						}
						
					},false,"","recordLoginMsg") .execute(url);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	}

	private void startService() {
		Intent intent = new Intent(mContext,NotificationService.class);
		startService(intent);
	}
	private void stopService(){
		Intent intent = new Intent(mContext,NotificationService.class);
		stopService(intent);
	}
	
	private Timer tGetMsgSize;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled and the receiver unregistered so neither calls into this finished
		// activity.
		tGetMsgSize.cancel();
		this.unregisterReceiver(receiver);
		DataCache.getInstance().clear();
		stopService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The dialog decides: the app quits on OK only.
			Util.showLogOutDialog(mContext, mContext.getString(R.string.sign_app), true);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	private void getMsgSize(){
		PubURL pUrl = new PubURL();
		pUrl.setUrl(RequestConfig.getMsgSizeFucn.url.getValue().toString());
		pUrl.setRequestType("GET");
		new RequestTask(mContext, new RequestTask.RequestListener() {
			
			@Override
			public void responseResult(JSONObject json) {
				if(json!=null){
					// A missing "detail" counts as "0", which hides the badge.
					final String detail = json.optString("detail", "0");
						Handler handler = new Handler(getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(!"".equals(detail)&&!"0".equals(detail))
								{
									// Counts of three or more characters show as "99+", e.g. "150"
									// gives "99+".
									if(detail.length()>2){
										msg_num.setText("99+");
									}else{
										msg_num.setText(detail);
									}
									msg_num.setVisibility(View.VISIBLE);
								}
								else
									msg_num.setVisibility(View.GONE);
							}
						});
				
					
				}
			}
			
			@Override
			public void responseException(String exceptionMsg) {
				
			}
		},false,"","").execute(pUrl);
	}
	
	@SuppressLint("SimpleDateFormat")
	class UploadThread extends Thread{
		
		@Override
		public void run() {
			uploading = true;
			Context ct = MainFragmentActivity.this;
			String path = FilePathUtils.getDefaultLogPath();
			File root = new File(path);
			File[] files = root.listFiles();
			// Logs whose file name holds today's yyMMdd date are skipped because they may still be
			// in use.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			String today = sdf.format(new Date());
			// listFiles() gives null when the log directory does not exist
			if (files != null) {
				for (File f : files) {
					String name = f.getName();
					if (!name.contains(today)) {
						String filePath = path + "/" + name;
						// Files starting with "2014" are first renamed to <package>-<name>-<device
						// id>.txt, and that new path is uploaded.
						if (name.startsWith("2014")) {
							filePath = path + "/" + ct.getPackageName() + "-" + name + "-" + AndroidUtil.getDevId(ct) + ".txt";
							f.renameTo(new File(filePath));
						}
						String RequestURL = "http://upload.example/cloud/client/mobileFileManager";
						String res = Upload.uploadFile(filePath, RequestURL);
						// A file is deleted only when the upload returns a non-null result, so
						// failed uploads are tried again on the next resume.
						if(res != null) {
							new File(filePath).delete();
						}
					}
				}
			}
			super.run();
			// The flag is cleared only after every file has been tried, which lets the next
			// onResume start a new pass.
			uploading = false;
		}
		
	}
}
