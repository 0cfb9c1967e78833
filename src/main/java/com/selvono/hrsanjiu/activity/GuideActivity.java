package com.selvono.hrsanjiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.adapter.ViewPagerAdapter;
import com.selvono.hrsanjiu.utils.AppManager;
import com.evterio.network.manager.AsyImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends Activity implements View.OnClickListener{
	/**
	 * Start x of the current touch on the last guide page; a move counts as a left swipe once the
	 * finger is more than 5 px left of it.
	 */
	private int lastX;
	private ViewPager mPager;
	private List<View> viewlist = new ArrayList<View>();
	/**
	 * Set on the first qualifying swipe so later ACTION_MOVE events cannot launch LoginActivity a
	 * second time.
	 */
	private boolean isOut = false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.guide);
		this.initView();
		this.initDataAndViewPager();
	}
	private void initDataAndViewPager() {
		ArrayList<String> imgs= (ArrayList<String>) this.getIntent().getStringArrayListExtra("imgs");
		// A missing "imgs" extra gives zero pages, so no touch listener is attached and the pager
		// starts empty.
		for (int i = 0; i < (imgs!=null?imgs.size():0); i++) {
			String img=imgs.get(i);
			View view = View.inflate(this, R.layout.setup_guide_item_activity, null);
			ImageView iv=(ImageView) view.findViewById(R.id.setup_imageview);
			// Each page loads its image from the list, with R.drawable.image_detail_load shown in
			// the meantime.
			AsyImageLoader.setImage(iv, R.drawable.image_detail_load, img, new Point(720, 1280),null);
			
			viewlist.add(view);
			// Only the last page gets the swipe-to-login listener; swipes on earlier pages are
			// left to the ViewPager.
			if(i==imgs.size()-1){
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						boolean flag=false;
						switch(action) {
						case MotionEvent.ACTION_DOWN: {// 记录我们手指按下时的坐标
							lastX = (int) event.getX();
							// Returning true on DOWN is needed to keep getting the MOVE events for
							// this gesture.
							flag = true;
							break;
						}
						case MotionEvent.ACTION_MOVE: {// 在最后一页向左滑动时进入登录界面
							int x = (int) event.getX(); // 滑动中的位置
							
							// Example: DOWN at x=300, MOVE at x=290 gives 10 > 5, so LoginActivity
							// starts.
							if((lastX - x) > 5){
								if(!isOut){
									isOut = true;
									Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
								    AppManager.getAppManager().startActivity(GuideActivity.this, intent);
								    finish();
								    flag = true;
								}
								
							}
							break;
						}
						}
						 
						return flag;
					}
				});
			}
		}	
		mPager.setAdapter(new ViewPagerAdapter(this,viewlist));
	}
	
	
	private void initView() {
		mPager = (ViewPager) findViewById(R.id.guide_viewpager);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
	    AppManager.getAppManager().startActivity(this, intent);
		finish();
	}
}
