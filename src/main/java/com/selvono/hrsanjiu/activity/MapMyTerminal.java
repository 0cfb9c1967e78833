/*
 * Shows the user's position on a Baidu map and marks nearby shops fetched from the server,
 * refreshing both as location fixes arrive. The LocationClient calls onReceiveLocation about every
 * ten seconds, and each fix posts its coordinates to the shop request. Each non-null reply clears
 * the map, redraws the position marker and rebuilds the shop markers and listMarker. Tapping a
 * shop marker opens an InfoWindow whose buttons lead to correction, visit, detail and sales
 * screens for that shop. An update_location_msg broadcast carrying a ShopEntity moves the matching
 * marker or adds a new one.
 */
package com.selvono.hrsanjiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐标位置定点终端，我的位置
 */
public class MapMyTerminal extends BaseActivity implements View.OnClickListener, BDLocationListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Last window built by ShopMarker; initOverlay shows it again after a refresh while lastMarker
	 * is still set.
	 */
	InfoWindow mInWindow;// 弹出的气泡信息View
	/**
	 * Position of the most recently drawn location marker; null until the first fix is drawn, and
	 * read by the locate button.
	 */
	private LatLng mLatLng;
	private LocationClient mLocClient;
	/**
	 * True until the first non-null shop reply; while true, each fix clears the map and recentres
	 * it before the request is sent.
	 */
	private boolean isFirst = true;
	// 地点图标Marker
	private Marker mLocationMarker;
	/**
	 * Marker whose window is open; a second tap on it is ignored, and a tap on bare map resets it
	 * to null.
	 */
	Marker lastMarker;
	/**
	 * Shop markers from the latest reply; null until initOverlay first runs, then replaced by a
	 * new list on each call.
	 */
	List<Marker> listMarker;
	/**
	 * Request code for the visit screen; a RESULT_OK returned under it closes this screen too.
	 */
	private static final int R_CODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_my_terminal);
		initView();
		initReceiver();
	}

	private void initView() {
		View exit = findViewById(R.id.actionbar_title_exit);
		exit.setOnClickListener(this);
		findViewById(R.id.mt_locationBt).setOnClickListener(this);
		ImageView searImageView =  (ImageView) findViewById(R.id.search_img);
		searImageView.setVisibility(View.VISIBLE);
		searImageView.setOnClickListener(this);
		TextView title_name = (TextView) findViewById(R.id.actionbar_title_name);
		title_name.setText(R.string.my_terninal_text);
		setMapView();
		setLocationData();

	}
	/**
	 * Matches the broadcast shop to a marker by id, then moves that marker or adds a new one when
	 * none matches.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action && action.equals("update_location_msg")) {
				mBaiduMap.hideInfoWindow();
				ShopEntity shop = (ShopEntity) intent.getSerializableExtra("shop_mark_entity");
				// 查找对应的marker
				Marker marker = null;
				// The loop condition also guards a null listMarker, so no markers yet means no
				// match.
				for (int i = 0; listMarker != null && i < listMarker.size(); i++) {
					
					marker = listMarker.get(i);
					ShopEntity entity = (ShopEntity) marker.getExtraInfo().get("shop_mark_entity");
					if (entity.getId().equals(shop.getId())){
						break;
					}
					// Reset after each non-matching marker, so marker is non-null after the loop
					// only when the break was taken.
					marker = null;
				}
				if (null == marker){
					// 添加一个Marker
					BitmapDescriptor shopDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.shop_mark);
					LatLng shopLatLng = new LatLng(shop.getLatitude(), shop.getLongitude());
					OverlayOptions options = new MarkerOptions().position(shopLatLng).icon(shopDescriptor).zIndex(5).draggable(true);
					marker = (Marker) mBaiduMap.addOverlay(options);
					Bundle shopBundle = new Bundle();
					shopBundle.putSerializable("shop_mark_entity", shop);
					marker.setExtraInfo(shopBundle);
					// Before the first reply listMarker is null, so the marker is drawn but not
					// tracked, and a later broadcast for the same shop adds another one.
					if (listMarker != null) {
						listMarker.add(marker);
					}
				}else{
					// A match keeps its marker and stored entity, taking only the broadcast's
					// latitude, longitude and address; other fields of the stored entity stay as
					// they were.
					ShopEntity s = (ShopEntity) marker.getExtraInfo().get("shop_mark_entity");
					s.setLatitude(shop.getLatitude());
					s.setLongitude(shop.getLongitude());
					s.setShopAddress(shop.getShopAddress());
					marker.setPosition(new LatLng(shop.getLatitude(),shop.getLongitude()));
				}
				
			}
		}
	};
	
	private void initReceiver(){
		IntentFilter f = new IntentFilter();
		f.addAction("update_location_msg");
		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, f);
		}
	}

	private void setMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 去掉比例尺和用放大缩小控件
		mMapView.showZoomControls(false);
		// After the first removal the later children shift down by one, so the second call removes
		// the view that was at index 3, not index 2.
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();
		// Starting zoom level; later fixes recentre the map but keep the zoom.
		MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.setMapStatus(mapstatusupdate);

	}

	private void setLocationData() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is Baidu's own coordinate type, so fix coordinates go straight into map LatLng
		// objects without conversion.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// A 10000 ms span makes the client deliver a fix roughly every ten seconds, and each fix
		// triggers a new shop request.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Adds a new marker on every call; both callers clear the map first, so only one position
	 * marker shows.
	 */
	private void addLocationMarker(double lat, double lng) {
		mLatLng = new LatLng(lat, lng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_dt_center);
		OverlayOptions ooLocation = new MarkerOptions().position(mLatLng).icon(bitmap);
		mLocationMarker = (Marker) mBaiduMap.addOverlay(ooLocation);

	}

	/**
	 * Draws one marker per shop and stores a ShopEntity in its extra info for the click handlers
	 * and the broadcast receiver.
	 */
	private void initOverlay(JSONArray goods_array) {
		listMarker = new ArrayList<Marker>();
		// 添加一个Marker

		BitmapDescriptor shopDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.shop_mark);
		// An element that throws is skipped by the catch below, and the remaining shops are still
		// drawn.
		for (int i = 0; i < goods_array.length(); i++) {
			try {
				JSONObject object = goods_array.getJSONObject(i);
				// A missing coordinate defaults to "0.00", giving a marker at 0,0. A shop whose
				// coordinate is empty or not a number is left off the map.
				double lat = Double.valueOf(object.optString("latitude", "0.00"));
				double lng = Double.valueOf(object.optString("longitude", "0.00"));
				String farmCode = object.optString("farmCode", "");
				String id = object.optString("id", "");
				String p = object.optString("p", "");
				String s = object.optString("s", "");
				String shopAddress = object.optString("shopAddress", "");
				String shopName = object.optString("shopName", "");
				LatLng shopLatLng = new LatLng(lat, lng);
				OverlayOptions options = new MarkerOptions().position(shopLatLng).icon(shopDescriptor).zIndex(5).draggable(true);
				Marker marker = (Marker) mBaiduMap.addOverlay(options);
				listMarker.add(marker);
				Bundle shopBundle = new Bundle();
				ShopEntity shop = new ShopEntity();
				shop.setLatitude(lat);
				shop.setLongitude(lng);
				shop.setFarmCode(farmCode);
				shop.setId(id);
				shop.setP(p);
				shop.setS(s);
				shop.setShopAddress(shopAddress);
				shop.setShopName(shopName);
				// isGlide "Y" or "y" sets the flag; a missing value defaults to "N", so it is
				// false.
				shop.setGlide("y".equalsIgnoreCase(object.optString("isGlide","N")));
				shopBundle.putSerializable("shop_mark_entity", shop);
				marker.setExtraInfo(shopBundle);
				// Both map listeners are set again for every shop, so they exist only once at
				// least one shop has been parsed.
				mBaiduMap.setOnMarkerClickListener(new ShopMarker());
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					@Override
					public boolean onMapPoiClick(MapPoi mapPoi) {
						return false;
					}

					@Override
					public void onMapClick(LatLng latLng) {
						lastMarker = null;
						mBaiduMap.hideInfoWindow();
					}
				});
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

		}
		// map.clear() removed the open window; if the user had one open, it is shown again at its
		// old position after the refresh.
		if (null != lastMarker)
			mBaiduMap.showInfoWindow(mInWindow);
	}

	/**
	 * Builds and shows the InfoWindow for a tapped shop marker; the buttons inside it close the
	 * window before starting their screen.
	 */
	class ShopMarker implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// A second tap on the open marker consumes the event without rebuilding the window.
			if (marker == lastMarker) {
				return true;
			}
			lastMarker = marker;
			Bundle extraInfo = marker.getExtraInfo();
			if (null != extraInfo) {
				final ShopEntity shopEntity = (ShopEntity) extraInfo.get("shop_mark_entity");
				// 创建InfoWindow展示的view
				View mViewVisit = getLayoutInflater().inflate(R.layout.view_visit_bottom_latt, null);
				TextView shop_name_text = (TextView) mViewVisit.findViewById(R.id.shop_name);
				TextView shop_address_text = (TextView) mViewVisit.findViewById(R.id.shop_address);

				shop_name_text.setText(getResources().getString(R.string.sname_text)+shopEntity.getShopName());
				// Address text renders grey and the trailing svist_text label red in the same
				// TextView.
				Spanned sp = Html.fromHtml("<font color=\"#4c4c4c\">" + getResources().getString(R.string.sadress_text) + shopEntity.getShopAddress()
						+ "</font><font color=\"#e20000\">" + getResources().getString(R.string.svist_text) + "</font>");
				shop_address_text.setText(sp);
				// INVISIBLE rather than GONE keeps the layout's space for the label.
				if (shopEntity.isGlide()) {
					mViewVisit.findViewById(R.id.tv_glide).setVisibility(View.VISIBLE);
				} else {
					mViewVisit.findViewById(R.id.tv_glide).setVisibility(View.INVISIBLE);
				}
				// 门店校正
				mViewVisit.findViewById(R.id.correct_location_re).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mBaiduMap.hideInfoWindow();
						AppManager.getAppManager().startActivity(MapMyTerminal.this, new Intent(MapMyTerminal.this, MapShopAdCorrectActivity.class).putExtra("shop_mark_entity", shopEntity));
					}
				});
				// 网络拜访
				mViewVisit.findViewById(R.id.visit_re).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mBaiduMap.hideInfoWindow();
						Intent toVisitIntent = new Intent(MapMyTerminal.this, MapVisitActivity.class);
						toVisitIntent.putExtra("isFromeTerminal", true);
						toVisitIntent.putExtra("shop_mark_entity", shopEntity);
						// Started for a result so a RESULT_OK from the visit screen reaches
						// onActivityResult and closes this screen.
						startActivityForResult(toVisitIntent, R_CODE);
					}
				});

				// 门店详情
				mViewVisit.findViewById(R.id.stores_details_re).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						JSONObject jsObject = new JSONObject();
						try {
							// Both buttons open the same local page; the "type" value in params
							// tells it which view to show, and detail sends the id as "shopId".
							jsObject.put("type", "shopDetail");
							jsObject.put("shopId", shopEntity.getId());
							jsObject.put("shopName", shopEntity.getShopName());
							jsObject.put("shopAddress", shopEntity.getShopAddress());
							jsObject.put("longitude", shopEntity.getLongitude());
							jsObject.put("latitude", shopEntity.getLatitude());

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(MapMyTerminal.this, WebViewActivity.class);
						intent.putExtra("htmlPath", "file://" + FilePathUtils.getDefaultUnzipFile() + "/myShop/index.html");
						intent.putExtra("params", jsObject.toString());
						AppManager.getAppManager().startActivity(MapMyTerminal.this, intent);
					}
				});

				// 销售资料
				mViewVisit.findViewById(R.id.sales_data_re).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						JSONObject jsObject = new JSONObject();
						try {
							// Sales sends the id under "id" and adds farmCode, p and s, which the
							// detail request omits.
							jsObject.put("type", "salesInfo");
							jsObject.put("id", shopEntity.getId());
							jsObject.put("shopName", shopEntity.getShopName());
							jsObject.put("shopAddress", shopEntity.getShopAddress());
							jsObject.put("farmCode", shopEntity.getFarmCode());
							jsObject.put("latitude", shopEntity.getLatitude());
							jsObject.put("longitude", shopEntity.getLongitude());
							jsObject.put("p", shopEntity.getP());
							jsObject.put("s", shopEntity.getS());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(MapMyTerminal.this, WebViewActivity.class);
						intent.putExtra("htmlPath", "file://" + FilePathUtils.getDefaultUnzipFile() + "/myShop/index.html");
						intent.putExtra("params", jsObject.toString());
						AppManager.getAppManager().startActivity(MapMyTerminal.this, intent);
					}
				});

				// The -35 y offset places the window 35 pixels above the marker position.
				mInWindow = new InfoWindow(mViewVisit, marker.getPosition(), -35);
				mBaiduMap.showInfoWindow(mInWindow);
			}
			return false;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix arriving after onCreate but with no map is dropped.
		if (location == null || mMapView == null) {
			return;
		}
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		try {
			getLocationShop(lat, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getLocationShop(final double lat, final double lng) throws JSONException {
		// Only the first fix recentres the map; later fixes redraw markers in the reply but leave
		// the view where the user panned it.
		if (isFirst) {
			mBaiduMap.clear();
			addLocationMarker(lat, lng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(u);

		}

		PubURL pubURL = new PubURL();
		// The body is a single post field, named by RequestConfig, holding a JSON object with both
		// coordinates as strings.
		pubURL.setUrl(RequestConfig.LoactionActivity_getShop.url.getValue());
		pubURL.setRequestType("POST");
		Map<String, String> postData = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("latitude", String.valueOf(lat));
		jsonObject.put("longitude", String.valueOf(lng));
		postData.put(RequestConfig.LoactionActivity_getShop.jsonparm.toString(), jsonObject.toString());
		pubURL.setPostData(postData);

		RequestTask task = new RequestTask(this, new RequestTask.RequestListener() {

			@Override
			public void responseResult(JSONObject mJData) {
				// A null reply leaves the map as it was; an empty or missing list leaves only the
				// position marker.
				if (mJData != null) {
					mBaiduMap.clear();
					addLocationMarker(lat, lng);
					JSONArray goods_array = mJData.optJSONArray("list");
					if (goods_array != null && goods_array.length() > 0) {
						initOverlay(goods_array);

					}
					// Set only after a non-null response, so a failed first request keeps the next
					// fix recentring the map and passing isFirst to RequestTask.
					isFirst = false;
				}
			}

			@Override
			public void responseException(String errorCode) {
			}
		}, isFirst, "", "getLocationShop");
		task.execute(pubURL);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Stops fix delivery before the map is destroyed, so onReceiveLocation stops drawing on
		// it.
		mLocClient.stop();
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mt_locationBt: // 默认位置
			// mLocationMarker is null until the first fix is drawn, so an early tap does nothing.
			if (mLocationMarker != null) {
				mLocationMarker.setPosition(mLatLng);
				MapStatusUpdate locationLatlng = MapStatusUpdateFactory.newLatLng(mLatLng);
				mBaiduMap.animateMapStatus(locationLatlng);
			}
			break;
		case R.id.actionbar_title_exit: // 退出
			this.finish();
			break;
		case R.id.search_img:
			AppManager.getAppManager().startActivity(MapMyTerminal.this,new Intent(MapMyTerminal.this,ShopSearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and results leave this screen open.
		if(requestCode == R_CODE && resultCode == RESULT_OK){
			finish();
		}
	}
}
