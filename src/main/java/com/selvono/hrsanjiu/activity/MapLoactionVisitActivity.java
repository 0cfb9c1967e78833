/*
 * Shows a Baidu map centred on the device's position and marks nearby shops fetched from the
 * server, with a popup per shop offering location correction, visit, details and sales data.
 * onCreate builds the view, registers a broadcast receiver and configures the map, then either
 * plays a first-run guide or starts location updates at once; the guide starts them when it ends.
 * Each location fix posts the coordinates to the server, and each non-null reply clears the map
 * and redraws the position marker and shop markers. lastMarker, mInWindow and listMarker are
 * shared between the refresh, the marker click listener and the receiver, which moves or adds a
 * shop marker when another screen reports a corrected position.
 */
package com.selvono.hrsanjiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.FilePathUtils;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;
import com.evterio.network.manager.RequestTask.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLoactionVisitActivity extends BaseActivity implements OnClickListener, BDLocationListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private LatLng mLatLng;
	/**
	 * Marker whose popup is currently open, or null when none is; map clicks and the popup's
	 * correct and visit buttons reset it.
	 */
	Marker lastMarker;
	private Marker mLocationMarker;

	private TextView vist_record;
	/**
	 * Shop markers from the latest server list plus any the receiver adds; stays null until a
	 * reply with at least one shop arrives.
	 */
	List<Marker> listMarker;
	/**
	 * Most recently built shop popup, kept so it can be shown again after a refresh redraws the
	 * map.
	 */
	InfoWindow mInWindow;
	private static final int R_CODE = 1001;
	/**
	 * True until the first non-null server reply; while true, each fix also clears the map, draws
	 * the position marker and animates the camera to it.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maploacation);
		initView();
		initReceiver();
		setMapView();
		// This local variable shadows the field of the same name; it holds the stored first-run
		// flag, which reads as true when never written.
		boolean isFirst = PreferenceUtils.getInstance().getBoolean(
				"first_run_sign", true);
		if (isFirst)
			showGuid();
		else
			setLocationData();

	}

	private void initView() {
		this.findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		this.findViewById(R.id.mt_locationBt).setOnClickListener(this);

		ImageView lookImg = (ImageView) findViewById(R.id.look_record_img);
		ImageView searchImg = (ImageView) findViewById(R.id.search_img);
		vist_record = (TextView) findViewById(R.id.vist_record);

		lookImg.setVisibility(View.GONE);
		searchImg.setVisibility(View.VISIBLE);
		lookImg.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		vist_record.setOnClickListener(this);
		((TextView) this.findViewById(R.id.actionbar_title_name))
				.setText(R.string.visit_text);
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_location_msg");
		// Only senders holding the INNER_BROADCAST permission can deliver to this receiver; it is
		// unregistered in onDestroy.
		registerReceiver(receiver, filter, PubConstant.INNER_BROADCAST, null);
	}

	private void showGuid() {
		final ImageView guidView = (ImageView) findViewById(R.id.iv_guid);
		guidView.setVisibility(View.VISIBLE);
		final int[] guidImages = { R.drawable.pic_sign_01,
				R.drawable.pic_sign_02, R.drawable.pic_sign_03,
				R.drawable.pic_sign_04, R.drawable.pic_sign_05,
				R.drawable.pic_sign_06, R.drawable.pic_sign_07, };
		// Shows image 0 and leaves guidIndex at 1, so taps one to six show images 1 to 6 and the
		// seventh tap hides the guide and starts location.
		guidView.setImageResource(guidImages[guidIndex++]);

		guidView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (guidIndex < guidImages.length)
					guidView.setImageResource(guidImages[guidIndex++]);
				else {
					guidView.setVisibility(View.GONE);
					setLocationData();
				}
			}
		});

		// The flag is cleared as soon as the guide appears, so leaving the screen mid-guide still
		// skips it on the next launch.
		PreferenceUtils.getInstance().putBoolen("first_run_sign", false);

	}

	/**
	 * 加载界面
	 */
	private void setMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		// Removing index 1 first shifts later children down by one, so the second call removes the
		// child that was originally at index 3.
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();
		// Zoom level 19 stays in place; later fixes only move the camera centre.
		MapStatusUpdate msuUpdate = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.setMapStatus(msuUpdate);
	}

	/**
	 * 获取位置信息
	 */
	private void setLocationData() {

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll returns fixes in the coordinate system the Baidu map draws in, so they are used
		// directly as marker positions.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// A fix is requested every 5000 ms, and each one reaches onReceiveLocation and so sends a
		// new server request.
		option.setScanSpan(5 * 1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 加载地理位置
	 */
	private void addLocationMarker(double latitude, double longitude) {
		// 构建Marker图标
		mLatLng = new LatLng(latitude, longitude);
		// The position just stored in mLatLng is what the locate button re-centres on;
		// mLocationMarker is replaced on every redraw.
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_dt_center);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(mLatLng).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		mLocationMarker = (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 标注门店地址
	 */
	private void initOverlay(JSONArray array) {

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.shop_mark);

		listMarker = new ArrayList<Marker>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				// A missing coordinate defaults to the string "0.00", giving 0.0; reading through
				// optString also turns a JSON number into its string form before parsing.
				double latitude = Double.valueOf(object.optString("latitude",
						"0.00"));
				double longitude = Double.valueOf(object.optString("longitude",
						"0.00"));
				LatLng latLng = new LatLng(latitude, longitude);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(latLng)
						.icon(bitmap).zIndex(5).draggable(true);
				// 在地图上添加Marker，并显示
				Marker m = (Marker) mBaiduMap.addOverlay(option);
				listMarker.add(m);
				Bundle bundle = new Bundle();
				String farmCode = object.optString("farmCode", "");
				String id = object.optString("id", "");
				String p = object.optString("p", "");
				String s = object.optString("s", "");
				String shopAddress = object.optString("shopAddress", "");
				String shopName = object.optString("shopName", "");

				ShopEntity shopEntity = new ShopEntity();
				shopEntity.setLatitude(latitude);
				shopEntity.setLongitude(longitude);
				shopEntity.setFarmCode(farmCode);
				shopEntity.setId(id);
				shopEntity.setP(p);
				shopEntity.setS(s);
				shopEntity.setShopAddress(shopAddress);
				shopEntity.setShopName(shopName);
				// Only "y" or "Y" sets the glide flag; a missing key defaults to "N" and so gives
				// false.
				shopEntity.setGlide("y".equalsIgnoreCase(object.optString(
						"isGlide", "N")));

				bundle.putSerializable("shop_mark_entity", shopEntity);
				// The entity travels with the marker so the click listener and the receiver can
				// read it back under the same key.
				m.setExtraInfo(bundle);
				mBaiduMap.setOnMarkerClickListener(new ShopMarker());
				mBaiduMap
						.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

							@Override
							public boolean onMapPoiClick(MapPoi arg0) {
								return false;
							}

							@Override
							public void onMapClick(LatLng arg0) {
								lastMarker = null;
								mBaiduMap.hideInfoWindow();
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The map was cleared just before this call, so the popup of the last tapped marker is
		// shown again, keeping it visible across the periodic refresh.
		if (lastMarker != null)
			mBaiduMap.showInfoWindow(mInWindow);
	}

	class ShopMarker implements OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(final Marker marker) {

			// Returns true only when the tapped marker already owns the open popup, so a repeat
			// tap rebuilds nothing; any other marker becomes lastMarker and gets a new popup.
			boolean b = false;
			if (marker == lastMarker)
				b = true;
			else {
				lastMarker = marker;
				Bundle extraInfo = marker.getExtraInfo();
				// A marker without extra info still becomes lastMarker but shows no popup.
				if (extraInfo != null) {
					final ShopEntity shopEntity = (ShopEntity) extraInfo
							.get("shop_mark_entity");
					View view = getLayoutInflater().inflate(
							R.layout.view_visit_bottom_latt, null);
					TextView shop_name = (TextView) view
							.findViewById(R.id.shop_name);
					shop_name.setText(getResources().getString(
							R.string.sname_text)
							+ shopEntity.getShopName());
					TextView shop_adress = (TextView) view
							.findViewById(R.id.shop_address);

					// Address text is drawn in grey and the trailing visit label in red within one
					// TextView.
					Spanned sp = Html
							.fromHtml("<font color=\"#4c4c4c\">"
									+ getResources().getString(
											R.string.sadress_text)
									+ shopEntity.getShopAddress()
									+ "</font>"
									+ "<font color=\"#e20000\">"
									+ getResources().getString(
											R.string.svist_text) + "</font>");
					shop_adress.setText(sp);
					
					//墙面标志展示
					if(shopEntity.isGlide()){
						view.findViewById(R.id.tv_glide).setVisibility(View.VISIBLE);
					}else{
						// INVISIBLE rather than GONE keeps the label's space, so the popup layout
						// is the same size whether or not the shop is glide.
						view.findViewById(R.id.tv_glide).setVisibility(View.INVISIBLE);
					}

					/**
					 * 校正位置
					 */
					view.findViewById(R.id.correct_location_re)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Closing the popup and clearing lastMarker first means a
									// later tap on the same marker builds a fresh popup.
									mBaiduMap.hideInfoWindow();
									lastMarker = null;
									AppManager.getAppManager().startActivity(
											MapLoactionVisitActivity.this,
											new Intent(
													MapLoactionVisitActivity.this,
													MapShopAdCorrectActivity.class)
													.putExtra("shop_mark_entity",
															shopEntity));

								}
							});
					/**
					 * 签到
					 */
					view.findViewById(R.id.visit_re).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mBaiduMap.hideInfoWindow();
									lastMarker = null;
									Intent intent = new Intent(
											MapLoactionVisitActivity.this,
											MapVisitActivity.class);
									intent.putExtra("shop_mark_entity",
											shopEntity);
									startActivity(intent);

								}
							});
					/**
					 * 门店详情
					 */
					view.findViewById(R.id.stores_details_re)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Details and sales buttons open the same local page; only the
									// params JSON differs, with type shopDetail here and salesInfo
									// below, where farmCode, p and s are added.
									JSONObject object = new JSONObject();
									try {
										object.put("type", "shopDetail");
										object.put("shopId", shopEntity.getId());
										object.put("shopName", shopEntity.getShopName());
										object.put("shopAddress", shopEntity.getShopAddress());
										object.put("longitude",shopEntity.getLongitude());
										object.put("latitude", shopEntity.getLatitude());
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(MapLoactionVisitActivity.this,WebViewActivity.class);
									intent.putExtra( "htmlPath","file://" + FilePathUtils.getDefaultUnzipFile() + "/sign/index.html");
									intent.putExtra("params",object.toString());
									AppManager.getAppManager().startActivity(MapLoactionVisitActivity.this,intent);
								}
							});
					/**
					 * 销售数据
					 */
					view.findViewById(R.id.sales_data_re).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									JSONObject object = new JSONObject();
									try {
										object.put("type", "salesInfo");

										object.put("id", shopEntity.getId());
										object.put("shopName", shopEntity.getShopName());
										object.put("shopAddress", shopEntity.getShopAddress());
										object.put("farmCode", shopEntity.getFarmCode());

										object.put("latitude", shopEntity.getLatitude());
										object.put("longitude",shopEntity.getLongitude());

										object.put("p", shopEntity.getP());
										object.put("s", shopEntity.getS());

									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(MapLoactionVisitActivity.this,WebViewActivity.class);
									intent.putExtra( "htmlPath","file://" + FilePathUtils.getDefaultUnzipFile()+ "/sign/index.html");
									intent.putExtra("params",object.toString());
									AppManager.getAppManager().startActivity(MapLoactionVisitActivity.this,intent);

								}
							});

					// The popup is placed at the marker's position with a y offset of -35 pixels.
					mInWindow = new InfoWindow(view, marker.getPosition(), -35);
					mBaiduMap.showInfoWindow(mInWindow);
				}

			}
			return b;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null fixes are ignored, as are fixes arriving before the map view is set.
		if (location == null || mMapView == null) {
			return;
		}
		double mLatitude = location.getLatitude();
		double mLongitude = location.getLongitude();
		try {
			getLocationShop(mLatitude, mLongitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getLocationShop(final double latitude, final double longitude)
			throws JSONException {

		// Until a reply succeeds, every fix re-centres the camera; afterwards no code here moves
		// it, so the map stays where the user panned it.
		if (isFirst) {
			mBaiduMap.clear();
			addLocationMarker(latitude, longitude);
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(msu);
		}
		PubURL pUrl = new PubURL();
		pUrl.setUrl(RequestConfig.LoactionActivity_getShop.url.getValue());
		pUrl.setRequestType("POST");

		Map<String, String> postData = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		// Coordinates go as strings inside a JSON object, which is posted as the value of a single
		// field named by the jsonparm key.
		jsonObject.put("latitude", String.valueOf(latitude));
		jsonObject.put("longitude", String.valueOf(longitude));
		postData.put(RequestConfig.LoactionActivity_getShop.jsonparm.toString(), jsonObject.toString());
		pUrl.setPostData(postData);
		new RequestTask(this, new RequestListener() {

			@Override
			public void responseResult(JSONObject result) {
				
				// A null result, like a request exception, leaves the current markers and isFirst
				// unchanged, so the next fix simply tries again.
				if (result != null) {
					mBaiduMap.clear();
					addLocationMarker(latitude, longitude);
					JSONArray array = result.optJSONArray("list");
					// With an empty or missing list only the position marker is redrawn, and
					// listMarker keeps its earlier contents.
					if (array != null && array.length() > 0) {
						initOverlay(array);
					}
					isFirst = false;
				}
			}

			@Override
			public void responseException(String exception) {

			}
		}, isFirst, "", "getLocationShop").execute(pUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and location client are released here; mLocClient is still null if the
		// guide was never finished.
		unregisterReceiver(receiver);
		if (mLocClient != null)// 关闭服务
			mLocClient.stop();
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_title_exit:
			// CLOSE_WEBVIEW is broadcast before finishing, the same as the hardware back key in
			// onKeyDown.
			sendBroadcast(new Intent(PubConstant.CLOSE_WEBVIEW));
			MapLoactionVisitActivity.this.finish();
			break;
		case R.id.look_record_img:
			vist_record.setVisibility(View.VISIBLE);
			break;
		case R.id.search_img:
			AppManager.getAppManager().startActivity(
					MapLoactionVisitActivity.this,
					new Intent(MapLoactionVisitActivity.this,
							ShopSearchActivity.class));
			break;
		case R.id.vist_record:

			// The record entry hides itself and opens the local page without a params extra.
			vist_record.setVisibility(View.GONE);
			Intent intent = new Intent(MapLoactionVisitActivity.this,
					WebViewActivity.class);
			intent.putExtra(
					"htmlPath",
					"file://" + FilePathUtils.getDefaultUnzipFile()
							+ "/sign/index.html");
			AppManager.getAppManager().startActivity(
					MapLoactionVisitActivity.this, intent);
			break;
		case R.id.mt_locationBt:
			// Before the first drawn position there is no marker and the button does nothing;
			// afterwards it moves the marker and camera back to mLatLng.
			if (mLocationMarker != null) {

				mLocationMarker.setPosition(mLatLng);
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(mLatLng);
				mBaiduMap.animateMapStatus(msu);
			}
			break;
		}
	}

	/**
	 * Index of the next guide image, shared by showGuid and its click listener.
	 */
	int guidIndex = 0;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("update_location_msg")) {

				// Matches the reported shop by id against tracked markers: a known shop has its
				// stored entity updated in place and its marker moved, an unknown one gets a new
				// marker. The next successful refresh clears the map and rebuilds markers from the
				// server list.
				mBaiduMap.hideInfoWindow();
				ShopEntity entity = (ShopEntity) intent
						.getSerializableExtra("shop_mark_entity");
				Marker marker = null;
				for (int i = 0; listMarker != null && i < listMarker.size(); i++) {

					Marker mk = listMarker.get(i);
					ShopEntity e = (ShopEntity) mk.getExtraInfo().get(
							"shop_mark_entity");
					if (e.getId().equals(entity.getId())) {
						marker = mk;
						break;
					}
				}

				if (marker == null) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.shop_mark);

					LatLng latLng = new LatLng(entity.getLatitude(), entity
							.getLongitude());
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(latLng)
							.icon(bitmap).zIndex(5).draggable(true);
					Marker ml = (Marker) mBaiduMap.addOverlay(option);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop_mark_entity", entity);
					ml.setExtraInfo(bundle);
					// listMarker is null until a shop list has been drawn; in that case the new
					// marker is on the map but not tracked for later lookups.
					if (listMarker != null) {
						listMarker.add(ml);
					}
				} else {
					ShopEntity entity1 = (ShopEntity) marker.getExtraInfo().get(
							"shop_mark_entity");
					// Only latitude, longitude and address are copied; the stored entity's other
					// fields keep the values from the server.
					entity1.setLatitude(entity.getLatitude());
					entity1.setLongitude(entity.getLongitude());
					entity1.setShopAddress(entity.getShopAddress());
					marker.setPosition(new LatLng(entity.getLatitude(), entity
							.getLongitude()));
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key also broadcasts CLOSE_WEBVIEW, then falls through to the default key
			// handling.
			sendBroadcast(new Intent(PubConstant.CLOSE_WEBVIEW));
		}
		return super.onKeyDown(keyCode, event);
	};
}
