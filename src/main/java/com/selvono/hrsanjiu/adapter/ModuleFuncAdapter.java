/*
 * Fills a module's grid with function cells showing a title, an icon, a badge count and, for
 * functions packaged as a zip, a download overlay with a progress bar. Binding a cell starts
 * downloadZip when its zip is not unpacked or its zip URL is marked in preferences. DataCache
 * holds a per-function flag so repeated binds do not start the same download twice. Download
 * callbacks find the matching progress bar and overlay by tags built from the zip URL. After a
 * successful unpack they broadcast REFRESH_MODULE_FUNC so the list is reloaded.
 */
package com.selvono.hrsanjiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.ZipUtil;
import com.evterio.network.manager.AsyImageLoader;
import com.evterio.network.manager.DownloadFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleFuncAdapter extends BaseAdapter {

	private List<ModuleFunc> moduleFuncList = new ArrayList<ModuleFunc>();
	private Context mContext;
	private GridView mGridView;
	private Point mPoint = new Point(120, 120);
	/**
	 * When false, getView never changes the divider visibility.
	 */
	private boolean islineShow;

	public ModuleFuncAdapter(List<ModuleFunc> moduleFuncList, Context context,
			GridView gridView, boolean islineShow) {
		super();
		this.moduleFuncList = moduleFuncList;
		this.mContext = context;
		this.mGridView = gridView;
		this.islineShow = islineShow;
	}

	@Override
	public int getCount() {
		if (moduleFuncList != null) {
			return moduleFuncList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return moduleFuncList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler = null;
		if (convertView == null) {
			viewHoler = new ViewHoler();
			convertView = View.inflate(mContext, R.layout.item_module_func, null);
			viewHoler.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHoler.newimg = (TextView) convertView.findViewById(R.id.newimage);
			viewHoler.bubbleText = (TextView) convertView.findViewById(R.id.text);
			viewHoler.progressBar = (ProgressBar) convertView
					.findViewById(R.id.func_item_progressbar);
			viewHoler.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.fun_item_progress_rlayout);
			viewHoler.line = (View) convertView.findViewById(R.id.lines);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}
		// 验证行数，显示分割线
		if (islineShow) {
			// Hides the divider on the cells of the last grid row, counted in threes. With 9
			// items, positions 6 to 8 hide it; with 8 items, 6 and 7; with 7 items, only 6.
			if (getCount() % 3 == 0) {
				if (position + 3 == getCount() || position + 2 == getCount()
						|| position + 1 == getCount()) {
					viewHoler.line.setVisibility(View.GONE);
				} else {
					viewHoler.line.setVisibility(View.VISIBLE);
				}
			}
			if (getCount() % 3 == 1) {
				if (position + 1 == getCount()) {
					viewHoler.line.setVisibility(View.GONE);
				} else {
					viewHoler.line.setVisibility(View.VISIBLE);
				}
			}
			if (getCount() % 3 == 2) {
				if (position + 2 == getCount() || position + 1 == getCount()) {
					viewHoler.line.setVisibility(View.GONE);
				} else {
					viewHoler.line.setVisibility(View.VISIBLE);
				}
			}
		}
		final ModuleFunc mFunc = moduleFuncList.get(position);
		viewHoler.bubbleText.setText(mFunc.getFtitle());
		// 气泡数量，缓存中的值优先
		int newMag = mFunc.getNewmag();
		// A badge count cached under the funckey overrides the function's own count and must be a
		// decimal string; "150", for example, is shown as 99+.
		String newMsg = (String) DataCache.getInstance().get(mFunc.getFunckey());
		if (!TextUtils.isEmpty(newMsg)) {
			newMag = Integer.parseInt(newMsg);
		}

		if (newMag > 0) {
			try {
				if (newMag > 99) {
					viewHoler.newimg.setText("99+");
				} else {
					viewHoler.newimg.setText(String.valueOf(newMag));
				}
				viewHoler.newimg.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			viewHoler.newimg.setVisibility(View.GONE);
		}
		String iconUrl = mFunc.getFicon();
		// The ADD_USER_FUNC entry always uses the built-in add icon.
		if ("ADD_USER_FUNC".equals(mFunc.getFid())) {
			viewHoler.icon.setImageResource(R.drawable.ic_func_add);
		} else {
			if (TextUtils.isEmpty(iconUrl)) {
				viewHoler.icon.setImageResource(R.drawable.ic_app_load);
			} else {
				iconUrl = AppContext.getInstance().getAppHost() + iconUrl;
				// Tagging with the full URL lets the callback find this view only while it still
				// shows this function.
				viewHoler.icon.setTag(iconUrl);
				AsyImageLoader.setImage(viewHoler.icon,
						R.drawable.ic_app_load, iconUrl, mPoint,
						new AsyImageLoader.NetImgCallBack() {

							@Override
							public void resultImgCall(Bitmap bitmap, String url) {
								ImageView imageView = (ImageView) mGridView
										.findViewWithTag(url);
								if (imageView != null && bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}

							}
						});
			}
		}
		String zipUrl = mFunc.getZip();
		if (!TextUtils.isEmpty(zipUrl)) {
			// The tags use the relative zip URL, which the download callbacks recover by stripping
			// the host.
			viewHoler.progressBar.setTag("progressBar" + zipUrl);
			viewHoler.relativeLayout.setTag("relativeLayout" + zipUrl);
			// The folder name runs from the first underscore to the last dot, so res/func_12.zip
			// gives folder 12 under the unzip directory.
			String index = zipUrl.substring(zipUrl.indexOf("_") + 1,
					zipUrl.lastIndexOf("."));
			File parentFile = new File(FilePathUtils.getDefaultUnzipFile(), index);
			if (!parentFile.exists()) {
				viewHoler.relativeLayout.setVisibility(View.VISIBLE);
				downloadZip(mFunc.getFid(), zipUrl);
			} else {
				// An unpacked folder still triggers a download while preferences hold the zip URL
				// as a key; downloadFinish removes that key after unpacking.
				if (PreferenceUtils.getInstance().isContains(mFunc.getZip())) {
					viewHoler.relativeLayout.setVisibility(View.VISIBLE);
					downloadZip(mFunc.getFid(), zipUrl);
				} else {
					viewHoler.relativeLayout.setVisibility(View.GONE);
				}
			}
		} else {
			viewHoler.relativeLayout.setVisibility(View.GONE);
		}
		// Tapping the overlay clears the in-progress flag and retries. This is how a failed
		// download restarts, because downloadError leaves the flag set.
		viewHoler.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().remove(mFunc.getFid());
				downloadZip(mFunc.getFid(), mFunc.getZip());
			}
		});

		return convertView;
	}

	private static class ViewHoler {
		View line = null;
		ImageView icon = null;
		TextView newimg = null;
		TextView bubbleText = null;
		ProgressBar progressBar = null;
		RelativeLayout relativeLayout = null;
	}

	/**
	 * 下载zip文件
	 * 
	 * @param fid
	 * @param zipUrl
	 */
	private void downloadZip(final String fid, final String zipUrl) {
		// A non-null entry under the function id means a download was already started. The flag is
		// set before the request, so later binds return here.
		if (null != DataCache.getInstance().get(fid)) {
			return;
		}
		DataCache.getInstance().put(fid, true);
		final String url = AppContext.getInstance().getAppHost() + zipUrl;

		DownloadFileManager.downloadFile(mContext, url,
				new DownloadFileManager.DownloadListenner() {

					@Override
					public void downloadProgress(String url, int progress) {
						// Stripping the host gives back the relative zip URL used in the view
						// tags.
						url = url.replace(String.valueOf(AppContext.getInstance().getAppHost()), "");
						ProgressBar progressBar = (ProgressBar) mGridView
								.findViewWithTag("progressBar" + url);
						if (progressBar != null) {
							progressBar.setProgress(progress);
						}
					}

					@Override
					public void downloadFinish(String url, File savefile) {
						try {
							// Only after a successful unpack is the zip deleted, the preference
							// mark removed and the overlay hidden. On failure the DataCache flag
							// stays set, so only an overlay tap retries.
							boolean issuccess = ZipUtil.unzip(savefile.getAbsolutePath(),
									FilePathUtils.getDefaultUnzipFile() + "/");
							if (issuccess) {
								if (savefile.exists()) {
									savefile.delete();// 删除掉相应的zip文件，省空间
								}
								url = url.replace(String.valueOf(AppContext.getInstance().getAppHost()), "");
								PreferenceUtils.getInstance().remove(url);
								RelativeLayout relativeLayout = (RelativeLayout) mGridView
										.findViewWithTag("relativeLayout" + url);
								if (relativeLayout != null) {
									relativeLayout.setVisibility(View.GONE);
								}
								// 重新加载模块功能列表
								mContext.sendBroadcast(new Intent(
										PubConstant.REFRESH_MODULE_FUNC));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void downloadError(String url) {

					}

					@Override
					public void downloadBegin(String url, int allSize) {
						// The reported total becomes the progress bar's maximum, and the broadcast
						// tells listeners the module function list should reload.
						url = url.replace(String.valueOf(AppContext.getInstance().getAppHost()), "");
						ProgressBar progressBar = (ProgressBar) mGridView
								.findViewWithTag("progressBar" + url);
						if (progressBar != null) {
							progressBar.setMax(allSize);
						}
						// 开始下载模块功能
						mContext.sendBroadcast(new Intent(
								PubConstant.REFRESH_MODULE_FUNC));

					}
				});

	}

}
