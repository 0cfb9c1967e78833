package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.entity.Banner;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.AsyImageLoader;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ImageView[] points;
	private ImagePagerAdapter adapter;
	private int currentImage;
	private LinearLayout image_num;
	private ArrayList<Banner> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
		getPageViewData();
	}

	private void initView(){
		pager = (ViewPager) findViewById(R.id.vPager);
		image_num = (LinearLayout) findViewById(R.id.image_num);
		findViewById(R.id.ic_user).setOnClickListener(this);
		pager.setOnPageChangeListener(this);
	}
	
	private void BindAdapter()
	{
		adapter = new ImagePagerAdapter(list);
		pager.setAdapter(adapter);
	}
	
	private void addCompanyImages(JSONArray logos)throws JSONException{
		// points has one dot per banner, so choiceImages indexes match pager positions.
		points = new ImageView[logos.length()];
		list=new ArrayList<Banner>();
		image_num.removeAllViews();
		for (int i = 0; i <logos.length(); i++) {	
			ImageView image = new ImageView(this);//底部显示当前页面所在位置的小点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15, 0, 0, 0);
			params.gravity = Gravity.CENTER;
			image.setLayoutParams(params);
			image_num.addView(image);
			points[i] = image;
			JSONObject bannerList=logos.getJSONObject(i);
			// A missing "imgurl" or "funckey" becomes an empty string instead of a JSONException.
			String imgurl="";
			if(bannerList.has("imgurl"))
				imgurl=bannerList.getString("imgurl");
			String s="";
			if(bannerList.has("funckey"))
				s=bannerList.getString("funckey");
			Banner banner=new Banner();
			banner.setImgurl(imgurl);
			// Every banner opens index.html under the unzip directory in a folder named by
			// funckey, e.g. "abc" gives <unzip>/abc/index.html.
			banner.setFuckey("file://"+FilePathUtils.getDefaultUnzipFile()+"/"+s+"/index.html");
			list.add(banner);
				
		}
		
		BindAdapter();
		// Autoplay starts 3 s after binding; each later step reschedules itself every 2 s.
		taggletHandler.sleep(3000);
		choiceImages(0);
	}
	/**
	 * 改变小点
	 */
	private void choiceImages(int position) {
		for (int i = 0; i < points.length; i++) {
			if (position == i) {
				points[i].setBackgroundResource(R.drawable.shape_corner_route_on);
			} else {
				points[i].setBackgroundResource(R.drawable.shape_corner_route);
			}
		}
	}
	
	private class ImagePagerAdapter extends PagerAdapter {

		private  ArrayList<Banner> list;
		private LayoutInflater inflater;

		ImagePagerAdapter( ArrayList<Banner> list)
		{
			this.list=list;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			// A null list reports zero pages.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{	
			View imageLayout = inflater.inflate(R.layout.mian_activity_company_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			((ViewPager) view).addView(imageLayout, 0);	
			AsyImageLoader.setImage(imageView, R.drawable.banerimg, AppContext.getInstance().getAppHost() + list.get(position).getImgurl(), new Point(720, 300), null);
			AddListenner(imageView, list.get(position));
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Pages are tracked by the view itself, because instantiateItem returns the inflated
			// layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so pages are rebuilt from list after a restore.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
		private void AddListenner(ImageView im,final Banner banner)
		{
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.getAppManager().startActivity(MainActivity.this,
							new Intent(MainActivity.this, WebViewActivity.class).putExtra("htmlPath", banner.getFuckey()));
				}
			});
		}
	}
	
	TaggleHandler taggletHandler=new TaggleHandler();
	class TaggleHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {// 用来转换图片
			// The move is applied before currentImage changes; onPageSelected then sets currentImage
			// to the shown page.
			pager.setCurrentItem(currentImage);
			taggletHandler.sleep(2000);
			// After the last page, currentImage goes back to 0 and the next tick shows the first
			// page.
			if (currentImage >= list.size() - 1) {
				currentImage = 0;
			} else {
				currentImage++;
			}
		}
			
		public void sleep(long delayMillis) {
			// Removing pending what=0 messages first keeps only one autoplay tick queued, even if
			// sleep is called again.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		};
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		choiceImages(arg0);
		// Manual swipes move the autoplay position to the page the user chose.
		currentImage=arg0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		taggletHandler.removeMessages(0);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_user:
			break;
			
		default:
			break;
		}
	}
	private void getPageViewData() {
		PubURL pUrl = new PubURL();
		pUrl.setUrl(RequestConfig.MainActivity_getPageViewData.url.getValue());
		pUrl.setRequestType("GET");
		new RequestTask(this,new RequestTask.RequestListener() {
			@Override
			public void responseResult(JSONObject json) {
				try {
					if (json!=null&&json.has("list")) {
						JSONArray logo = json.getJSONArray("list");
						// An empty list leaves the banner area untouched, and autoplay never
						// starts.
						if(logo.length()>0)
						addCompanyImages(logo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void responseException(String s) {
				
			}
			
		}, false, "", "").execute(pUrl);
	
	}

}
