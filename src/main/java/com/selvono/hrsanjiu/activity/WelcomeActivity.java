/*
 * Shows the splash screen and moves on only once two things have happened: a fixed two-second
 * timer has run out, and the guide check has finished. The check fetches the guide configuration.
 * If its versionId differs from the one stored in preferences, the new id is saved and the guide
 * images are preloaded, and the next screen is the guide with those image URLs; otherwise it is
 * login. Each completing path sets its flag and calls goNextActivity, so whichever finishes last
 * starts the next screen.
 */
package com.selvono.hrsanjiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.utils.AppManager;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.AsyImageLoader;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private boolean timeout = false;
	private boolean checkedGuide = false;
	private ArrayList<String> imgs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that is not the task root finishes at once instead of running the splash again.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		setContentView(R.layout.activity_welcome);
		mCountDownTimer.start();
		
		checkGuide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceUtils.getInstance().remove("is_save_crash_log");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mCountDownTimer.cancel();
	}
	
	/**
	 * Counts 2000 ms in a single interval, so onTick does nothing and only onFinish matters.
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(2000, 2000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			timeout = true;
			goNextActivity();
		}
	};
	
	private void goNextActivity() {
		if(timeout && checkedGuide) {
			if(imgs != null && imgs.size() > 0){
				Intent it = new Intent(this, GuideActivity.class);
				it.putStringArrayListExtra("imgs", imgs);
				AppManager.getAppManager().startActivity(WelcomeActivity.this,
						it);
			}else{
				AppManager.getAppManager().startActivity(WelcomeActivity.this,
						new Intent(this, LoginActivity.class));
			}
			finish();
		}
	}
	
	private void checkGuide(){
		PubURL pubUrl = new PubURL();
		pubUrl.setUrl(RequestConfig.LoadGuide.url.getValue());
		pubUrl.setRequestType("GET");
		RequestTask mTask = new RequestTask(WelcomeActivity.this,
				new RequestTask.RequestListener() {
					@Override
					public void responseResult(JSONObject data) {
						JSONObject obj = data.optJSONObject("detail");
						if(obj != null){
							String versionId = obj.optString("versionId", "");
							// Same version as stored means imgs stays null, so goNextActivity
							// opens login.
							if(versionId.equals(PreferenceUtils.getInstance().getString("guideVersion", ""))){//与本地缓存的相同
								checkedGuide = true;
								goNextActivity();
							}else{
								// Saved before the images load, so a later launch with this
								// version skips the guide.
								PreferenceUtils.getInstance().putString("guideVersion", versionId);
								JSONArray arr = obj.optJSONArray("linkPageConfigImages");
								imgs = new ArrayList<String>();
								for(int i = 0 ;arr != null && i < arr.length(); i++){
									// Server paths are made absolute by prefixing the app host.
									imgs.add(AppContext.getInstance().getAppHost() + arr.optString(i));
								}
								dowloadImgs();
							}
						} else {
							checkedGuide = true;
							goNextActivity();
						}
					}

					@Override
					public void responseException(String error) {
						checkedGuide = true;
						goNextActivity();
					}
				}, false, "", "checkGuide");
		mTask.execute(pubUrl);
	}
private int dowloaded = 0;
	/**
	 * 提前下载导航图缓存
	 */
	public void dowloadImgs() {
		if (imgs.size() == 0) {
			checkedGuide = true;
			goNextActivity();
			return;
		}
		for (String src : imgs) {
			ImageView iv= new ImageView(this);
			final Point mSize = new Point(720, 1280);
			AsyImageLoader.setImage(iv, R.drawable.image_detail_load, src, mSize,
					new AsyImageLoader.NetImgCallBack() {
						
						@Override
						public void resultImgCall(Bitmap bitmap, String filePath) {
							// Each callback counts one image; when the count reaches the list
							// size, e.g. the third of three, the guide check is marked done.
							dowloaded++;
							if(dowloaded == imgs.size()){
								checkedGuide = true;
								goNextActivity();
							}
						}
					});
		}
	}
}
