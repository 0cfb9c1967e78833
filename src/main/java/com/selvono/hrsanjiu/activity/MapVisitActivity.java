/*
 * Shop sign-in screen: it shows the shop's marker with an info window and fetches the server time
 * when it opens. The sign-in button works only once that time is known; a press starts location,
 * and only the first fix after the press is checked. If that fix is under 1000 m from the shop,
 * measured by the haversine distance in getDistance, goHtmlvisit opens a local HTML sign page in
 * WebViewActivity. The page receives the shop data, the server time and the device coordinates,
 * and this screen closes.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店签到
 *
 */
public class MapVisitActivity extends BaseActivity implements View.OnClickListener , BDLocationListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private InfoWindow mInfoWindow;
	
	private TextView time_tv;
	private ShopEntity shopEntity;
	private String timeStr;
	
	/**
	 * Radius in metres, so getDistance returns metres.
	 */
	private final double EARTH_RADIUS=6378137.0;//地球半径
	
	/**
	 * Set by the sign-in button and cleared by the first fix, so only one fix per press is checked
	 * even though the client scans every second.
	 */
	private boolean isFirst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapvisit);
		setMapView();
		initView();
		// The server time fetched here is required before the sign-in button will start locating.
		getSystemTime();
	}

	private void initView() {
		findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		findViewById(R.id.visit_bt).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title_name)).setText(R.string.visit_top_title_text);
		
		time_tv=(TextView)findViewById(R.id.time);
		
		shopEntity = (ShopEntity) getIntent().getSerializableExtra("shop_mark_entity");
		addVisitMarker(shopEntity.getLatitude(), shopEntity.getLongitude());
	}


	private void setMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();
		//设置地图显示比例尺级别
		MapStatusUpdate msu =MapStatusUpdateFactory.zoomTo(19.0f);
		mBaiduMap.setMapStatus(msu);
	}

	private void setLocationData() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 获取系统时间 网络获取
	 */
	private void getSystemTime() {
		PubURL pubURL = new PubURL();
		pubURL.setUrl(RequestConfig.getSystemTime.url.getValue());
		pubURL.setRequestType("POST");

		new RequestTask(this, new RequestTask.RequestListener() {

			@Override
			public void responseResult(JSONObject jsonObject) {
				// A missing or empty date leaves timeStr null, and the sign-in button then keeps
				// refusing.
				String date = jsonObject.optString("date", "");
				if (date == null || "".equals(date)) {
					return;
				}
				timeStr=date;
				// Shows the second whitespace-separated token of the date, such as the time part
				// of a "<date> <time>" value.
				String[] times= date.split("\\s+");
				time_tv.setText(times[1]);
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showToast(MapVisitActivity.this, "获取系统时间失败！");
			}

		}, true, "获取系统时间中！", "getSystemTime").execute(pubURL);
	}
	
	private void goHtmlvisit(double Latitude, double Longitude) {
		// The terminal map waits for RESULT_OK to close under the sign-in page.
		if (getIntent().getBooleanExtra("isFromeTerminal",false)) {
			setResult(RESULT_OK);
		}
		JSONObject object=new JSONObject();
		try {
			// The shop id is sent under three keys: storeId, id and shopId.
			object.put("type", "sign");
			object.put("shopName", shopEntity.getShopName());
			object.put("shopAddress", shopEntity.getShopAddress());
			object.put("storeId", shopEntity.getId());
			object.put("id", shopEntity.getId());
			object.put("shopId", shopEntity.getId());
			object.put("time", timeStr);
			object.put("latitude", String.valueOf(Latitude));
			object.put("longitude", String.valueOf(Longitude));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent intent=new Intent(this, WebViewActivity.class);
		// Loads the sign page from the unzipped file directory, passes the JSON as the params
		// extra, and then this screen closes.
		intent.putExtra("htmlPath", "file://"+FilePathUtils.getDefaultUnzipFile()+"/sign/index.html");
		intent.putExtra("params", object.toString());
		AppManager.getAppManager().startActivity(this, intent);
		finish();
	}

	
	/**
	 * 设置商店位置指示羊的
	 *
	 */
	private void addVisitMarker(double latitude, double longitude) {
		// 定义Maker坐标点
		LatLng mLatLng = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.shop_mark);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooA = new MarkerOptions().position(mLatLng).icon(bdA)
				.zIndex(5).draggable(true);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(ooA);

		
		// The info window shows the shop's name and address and is placed with a y offset of -35
		// from the marker point.
		View view =getLayoutInflater().inflate(R.layout.view_windown_layout,null);
		TextView shop_name=(TextView)view.findViewById(R.id.shop_name);
		TextView shop_addres=(TextView)view.findViewById(R.id.shop_addres);
		shop_name.setText(shopEntity.getShopName());
		shop_addres.setText(shopEntity.getShopAddress());
		
		mInfoWindow = new InfoWindow(view, mLatLng, -35);
         // 显示InfoWindow 
        mBaiduMap.showInfoWindow(mInfoWindow);
        
        
		// Only pans the map; the zoom stays at the 19 set in setMapView.
		MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(mLatLng);
		mBaiduMap.animateMapStatus(u1);
	}
	
	/**
	 * 计算两个经纬度之间的距离 单位m
	 * @param longitude1
	 * @param latitude1
	 * @param longitude2
	 * @param latitude2
	 * @return
	 */
	public double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		// Haversine formula: s is the central angle in radians, and multiplying by the radius
		// gives metres. For example, two points 0.01° of latitude apart on one meridian give a ≈
		// 0.00017453 rad and b = 0, so s ≈ 0.00017453, or about 1113.19 m.
		double Lat1 = rad(latitude1); // 纬度  
        double Lat2 = rad(latitude2);  
        double a = Lat1 - Lat2;//两点纬度之差  
        double b = rad(longitude1) - rad(longitude2); //经度之差  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +  
         Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin(b/2),2)));//计算出来的相差的弧度  
        s = s * EARTH_RADIUS;
        // Keeps four decimal places: 1113.194907 becomes 1113.1949.
        s = Math.round(s * 10000) / 10000.0;
        return s;
	}
	//角度换成弧度
	private double rad(double d){  
        return d * Math.PI / 180.0;  
    }  

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocClient stays null unless the sign-in button was pressed after the server time
		// arrived.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_bt:
			// Set before starting location so that the first fix delivered is the one checked.
			isFirst=true;
			if(timeStr!=null){
				setLocationData();
			}
			else{
				ToastUtil.showToast(this, "获取系统时间失败，请返回重新进入");
			}
			break;
		case R.id.actionbar_title_exit:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mMapView == null) {
			return;
		}
		if(isFirst){
			double mLatitude = location.getLatitude();
			double mLongitude = location.getLongitude();
			
			// Each point is passed longitude first, then latitude.
			double len=getDistance(mLongitude , mLatitude, shopEntity.getLongitude(), shopEntity.getLatitude());
			
			// Only distances under 1000 m open the sign page; the 1113 m example in getDistance
			// would be refused.
			if(len<1000){
				goHtmlvisit(mLatitude, mLongitude);
			}
			else {
				ToastUtil.showToast(this, "签到失败！您所处位置距离门店地址超过1000米，无法签到");
			}
			isFirst=false;
			// Stops after the one checked fix; a later press creates a new client.
			mLocClient.stop();
		}
		
	}

}
