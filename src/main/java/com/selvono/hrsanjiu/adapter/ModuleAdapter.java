/*
 * Shows a list of modules, each with a title, a divider and a grid of functions built by a fresh
 * ModuleFuncAdapter on every bind. A tap on a grid item goes through ItemListener, which does one
 * of four things: opens the user-function screen, installs or launches an external app, opens a
 * remote page, or opens an unpacked local index.html. Opened pages are saved through LeftLatelyDao
 * and announced with a REFRESH_LEFT_LATELY broadcast. Local pages also report usage to the server
 * through statisticalFunction.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.activity.MapLoactionVisitActivity;
import com.selvono.hrsanjiu.activity.UserFuncActivity;
import com.selvono.hrsanjiu.activity.WebViewActivity;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.data.db.LeftLatelyDao;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.AndroidUtil;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.AppUtil;
import com.selvono.hrsanjiu.utils.CommonUtils;
import com.selvono.hrsanjiu.utils.DialogUtil;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.NotifiDownLoadManager;
import com.selvono.hrsanjiu.utils.PackageUtil;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.utils.Util;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModuleAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by refreshList; a null list renders as empty.
	 */
	private List<Module> moduleList = null;
	private Context mContext;
	private LeftLatelyDao mLatelyDao;

	public ModuleAdapter(List<Module> moduleList, Context context) {
		super();
		this.moduleList = moduleList;
		this.mContext = context;
		this.mLatelyDao = new LeftLatelyDao(mContext);

	}

	@Override
	public int getCount() {
		if (moduleList != null) {
			return moduleList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list itself, so changes the caller makes show on the next
	 * notifyDataSetChanged.
	 */
	public List<Module> getAllbindData() {
		return moduleList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler = null;
		final Module module;
		if (convertView == null) {
			viewHoler = new ViewHoler();
			convertView = View.inflate(mContext, R.layout.item_module, null);
			viewHoler.moduleTitle = (TextView) convertView
					.findViewById(R.id.item_module_title);
			viewHoler.bottom_line = (View) convertView
					.findViewById(R.id.bottom_line);
			viewHoler.mGridView = (GridView) convertView
					.findViewById(R.id.item_module_grid);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}
		final ModuleFuncAdapter moduleFuncAdapter;
		module = moduleList.get(position);
		viewHoler.moduleTitle.setText(module.getModuleTitle());
		List<ModuleFunc> moduleFuncs = module.getModuleFuncs();
		// Only the last module hides its bottom divider and tells its grid adapter not to draw row
		// lines; with 3 modules, for example, position 2 is the last.
		if (position + 1 == moduleList.size()) {
			viewHoler.bottom_line.setVisibility(View.GONE);
			moduleFuncAdapter = new ModuleFuncAdapter(moduleFuncs, mContext,
					viewHoler.mGridView, false);
		} else {
			moduleFuncAdapter = new ModuleFuncAdapter(moduleFuncs, mContext,
					viewHoler.mGridView, true);
			viewHoler.bottom_line.setVisibility(View.VISIBLE);
		}
		// The adapter and click listener are rebuilt on every bind because a recycled view may
		// have shown a different module. The listener captures this module's function list and id.
		viewHoler.mGridView.setAdapter(moduleFuncAdapter);
		viewHoler.mGridView.setOnItemClickListener(new ItemListener(
				moduleFuncs, module.getmId()));
		return convertView;
	}

	private static class ViewHoler {
		TextView moduleTitle;
		GridView mGridView;
		View bottom_line;
	}

	/**
	 * Swaps in a new list and redraws; the old list is no longer referenced by the adapter.
	 */
	public void refreshList(List<Module> list) {

		this.moduleList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Dispatches grid taps for one module; mid is the module id that is checked in DataCache
	 * before a local page is opened.
	 */
	private class ItemListener implements AdapterView.OnItemClickListener {
		private List<ModuleFunc> moduleFuncs;
		private String mid;

		public ItemListener(List<ModuleFunc> module, String mid) {
			this.moduleFuncs = module;
			this.mid = mid;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores a tap that follows the previous one too closely.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			final ModuleFunc moduleFunc = moduleFuncs.get(position);
			/* 用户自定义功能 */
			if ("ADD_USER_FUNC".equals(moduleFunc.getFid())) {
				// The ADD_USER_FUNC entry opens the user function screen instead of any content.
				Intent mIntent2 = new Intent(mContext, UserFuncActivity.class);
				AppManager.getAppManager().startActivity(mContext, mIntent2);
			} else if ("SETUPFILE".equalsIgnoreCase(moduleFunc.getFstatus())) {// 程序内部下载APK安装
				final String fId = moduleFunc.getFid();
				// For installable apps, DataCache holds a JSONObject under the function id with
				// the package name (apkg) and the download url.
				final JSONObject appData = (JSONObject) DataCache.getInstance()
						.get(fId);
				String bPackage = appData.optString("apkg");

				final String dUrl = appData.optString("url");
				String fileName;
				if (dUrl != null) {
					fileName = dUrl.substring(dUrl.lastIndexOf("/") + 1,
							dUrl.length());
				} else {
					fileName = mContext
							.getString(R.string.download_start_prompt);
				}

				// If the package is not installed, a dialog offers installation when a url exists;
				// otherwise the installed app is launched directly.
				if (!AppUtil.isAvilible(mContext, bPackage)) {
					String alertMessage;
					alertMessage = TextUtils.isEmpty(dUrl) ? "您没有安装此APP"
							: "您没有安装此APP,是否需要安装";
					final String apkFileName = fileName;
					DialogUtil.showDialog(mContext,
							mContext.getString(R.string.exit_prompt_title),
							alertMessage, mContext.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {// 第一个按钮的监听器

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!TextUtils.isEmpty(dUrl)) {
										String url = dUrl;
										// Only URLs ending in .apk or .APK are downloaded with a
										// notification; any other link is handed to the system
										// browser.
										if (url.endsWith(".APK")
												|| url.endsWith(".apk")) {
											// A relative path such as /dl/tool.apk is prefixed
											// with the app host; links that start with http are
											// used as they are.
											if (!url.startsWith("http")) {// 没带http头只做拼接
												url = AppContext.getInstance()
														.getAppHost() + url;
											}
											NotifiDownLoadManager.getInstance(
													mContext
															.getApplicationContext())
													.startNotiUpdateTask(url,
															apkFileName);
										} else {
											Util.startSystemWebClent(mContext,
													url);
										}
									}
								}

							},
							mContext.getString(android.R.string.cancel),
							null, false);
				} else {
					PackageUtil.startAppByPackageName(mContext, bPackage);
				}

			} else {
				// A non-empty interface URL is opened as a remote page in WebViewActivity and
				// recorded as recent.
				String url = moduleFunc.getInterfaceUrl();

				if (!TextUtils.isEmpty(url)) {
					Intent mIntent2 = new Intent(mContext, WebViewActivity.class);
					mIntent2.putExtra("htmlPath", url);
					AppManager.getAppManager().startActivity(mContext, mIntent2);
					mLatelyDao.addLately(moduleFunc, url);
					
				} else {
					String pathUrl = moduleFunc.getZip();
					String title = moduleFunc.getFtitle().trim();
					if (TextUtils.isEmpty(pathUrl)) {
						ToastUtil.showToast(mContext, "html文件地址为空!");
						return;
					}
					try {
						// The unpack folder name is the text between the last underscore and the
						// last dot, so res/func_12.zip gives 12 and the page is expected at the
						// unzip directory plus /12/index.html. A path with no dot makes substring
						// throw, and the catch below turns that into the same toast.
						String index = pathUrl.substring(
								pathUrl.lastIndexOf("_") + 1,
								pathUrl.lastIndexOf("."));
						String htmlPath2 = FilePathUtils
								.getDefaultUnzipFile() + "/" + index + "/index.html";
						File file = new File(htmlPath2);
						if (!file.exists()) {
							ToastUtil.showToast(mContext, "html文件地址为空!");
							return;
						} else {
							// Any cached value under the module id stops the launch. A false value
							// also broadcasts a request to download the public resource zip again.
							if (DataCache.getInstance().get(mid) != null) {
								boolean isSuccess = (Boolean) DataCache
										.getInstance().get(mid);
								if (!isSuccess) {
									ToastUtil.showToast(mContext, "重新下载公共资源文件!");
									mContext.sendBroadcast(new Intent(
											PubConstant.REFRESH_DWONLOAD_PUBLIC_ZIP));
								}
								return;
							}
							// The sign function opens the map visit screen instead of the unpacked
							// page and is not recorded as recent.
							if ("sign".equals(moduleFunc.getFunckey())) {
								AppManager
								.getAppManager()
								.startActivity(
										mContext,
										new Intent(mContext,
												MapLoactionVisitActivity.class));
							} else {
								Intent mIntent2 = new Intent(mContext,
										WebViewActivity.class);
								mIntent2.putExtra("htmlPath", "file://" + htmlPath2);
								mIntent2.putExtra("title", title);
								JSONObject params = new JSONObject();
								// isFirst stays true until this function's page has been opened
								// once (funckey news uses key first_run_news), and it is cleared
								// right after launching.
								params.put("isFirst",
										PreferenceUtils.getInstance().getBoolean(
												"first_run_" + moduleFunc.getFunckey(),
												true));
								mIntent2.putExtra("params", params.toString());
								AppManager.getAppManager().startActivity(mContext,
										mIntent2);
								PreferenceUtils.getInstance().putBoolen(
										"first_run_" + moduleFunc.getFunckey(), false);
								mLatelyDao.addLately(moduleFunc, "file://" + htmlPath2);
							}
							//日志分析
							statisticalFunction(moduleFunc);
						}

					} catch (Exception e) {
						// Any failure, including a bad path or a JSON error, shows the
						// missing-file toast.
						e.printStackTrace();
						ToastUtil.showToast(mContext, "html文件地址为空!");
					}
				}
				// Reached after a remote open, and after the local branch unless it returned
				// early. The broadcast carries the tapped function so the recent list can refresh.
				Intent intent = new Intent(PubConstant.REFRESH_LEFT_LATELY);
				Bundle bundle = new Bundle();
				bundle.putSerializable("function", moduleFunc);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Posts a usage record for the function, with the device id as token and the saved login name
	 * in both name fields. The response and any error are ignored.
	 */
	public void statisticalFunction(ModuleFunc moduleFunc) {
		PubURL pubURL = new PubURL();
		pubURL.setUrl(RequestConfig.StatisticalFunction.url.getValue());
		pubURL.setRequestType("POST");
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestConfig.StatisticalFunction.appKey.toString(), "YOUR_APP_KEY");
		params.put(RequestConfig.StatisticalFunction.token.toString(), AndroidUtil.getDevId(mContext));
		params.put(RequestConfig.StatisticalFunction.functionId.toString(), moduleFunc.getFid());
		params.put(RequestConfig.StatisticalFunction.deviceType.toString(), "android");
		params.put(RequestConfig.StatisticalFunction.loginName.toString(), PreferenceUtils.getInstance().getString("save_name", ""));
		params.put(RequestConfig.StatisticalFunction.userName.toString(), PreferenceUtils.getInstance().getString("save_name", ""));
		pubURL.setPostData(params);
		new RequestTask(mContext, new RequestTask.RequestListener() {
			
			@Override
			public void responseResult(JSONObject jsonObject) {
			}
			
			@Override
			public void responseException(String errorMsg) {}
			
		}, false, "", "statisticalFunction").execute(pubURL);
	}

}
