/*
 * Lets the user correct a shop's map position and address and post the correction to the server.
 * The screen starts from the shop's stored coordinates, or, when opened with isComefromSearch,
 * from a device location fix. The position and address can then be replaced by a new location fix
 * (onReceiveLocation) or by picking a place from a keyword search (searchAdrSuccess, then
 * ListViewItemLick). All these paths write the shared latLng, shopAddress and locationMark.
 * corretLocationReq posts latLng and shopAddress; on success it broadcasts the updated shop and
 * closes, and it refuses to send while shopAddress is null.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selvono.hrsanjiu.BDSearchCallback;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.MapSCorrectAdapter;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.BaiduAdressSearch;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纠正门店地址
 *
 */
public class MapShopAdCorrectActivity extends BaseActivity implements
		View.OnClickListener, BDSearchCallback, BDLocationListener{


	private TextView shop_msg_tv;
	private LinearLayout show_msg_lin;
	private EditText search_et;
	private ListView mListView;

	private MapSCorrectAdapter adapter;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;


	private BaiduAdressSearch bDsearch = null;

	private ShopEntity shopEntity;
	private Marker locationMark;// 门店位置
	/**
	 * Coordinates sent by corretLocationReq. They come from the shop, a location fix or a chosen
	 * place, and stay null on the search path until the first fix with a city arrives.
	 */
	private LatLng latLng;

	/**
	 * Holds the list from the first non-empty search; later results are copied into this same
	 * object so the adapter keeps showing it.
	 */
	private List<PoiInfo> searchList = null;
	/**
	 * Address sent with the correction; while it is null, corretLocationReq shows a failure toast
	 * and sends nothing.
	 */
	private String shopAddress;

	/**
	 * True when opened from search; the first location fix then sets latLng but leaves the address
	 * and marker alone, and the flag is cleared afterwards.
	 */
	private boolean isComefromSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_shop_ad_correct);
		setMapView();
		initView();
	}

	private void initView() {
		findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		findViewById(R.id.search_tv).setOnClickListener(this);
		findViewById(R.id.getlocation_tv).setOnClickListener(this);
		findViewById(R.id.corret_tv).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		show_msg_lin=(LinearLayout)findViewById(R.id.show_msg_lin);
		search_et=(EditText)findViewById(R.id.search_et);
		shop_msg_tv=(TextView)findViewById(R.id.shop_msg);
		shopEntity = (ShopEntity) getIntent().getSerializableExtra(
				"shop_mark_entity");
		shop_msg_tv.setText(shopEntity.getShopAddress());


		// On the search path the map first centres on (0,0) and waits for a location fix;
		// otherwise the shop's stored coordinates seed latLng and the marker.
		if (getIntent().getBooleanExtra("isComefromSearch",
				false)) {
			isComefromSearch = true;
			shopAddress=null;
			setCenterPoint(new LatLng(0.0,0.0));
			setLocationData();
		} else {
			latLng = new LatLng(shopEntity.getLatitude(),
					shopEntity.getLongitude());
			addVisitMarker(shopEntity.getLatitude(), shopEntity.getLongitude());
		}
	}

	/**
	 * 初始化地图
	 */
	private void setMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		// The second index counts after the first removal has shifted the remaining children down.
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();
		//设置地图显示比例尺级别
		MapStatusUpdate msu =MapStatusUpdateFactory.zoomTo(19.0f);
		mBaiduMap.setMapStatus(msu);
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
		OverlayOptions ooA = new MarkerOptions().position(mLatLng).icon(bdA).zIndex(5).draggable(true);
		// 在地图上添加Marker，并显示
		locationMark=(Marker) mBaiduMap.addOverlay(ooA);
		
		// Every call adds a new overlay, so callers reuse locationMark once it exists instead of
		// calling this again.
		setCenterPoint(mLatLng);
	}


	/**
	 * 设置聚集点
	 * @param centerLat
	 */
	private void setCenterPoint(LatLng centerLat){
		// Centres the map and also resets the zoom to 19, so any zoom the user applied is lost on
		// each recentre.
		MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLngZoom(centerLat, 19.0f);
		mBaiduMap.setMapStatus(u1);
	}

	/**
	 * 定位
	 */
	private void setLocationData() {
		// Stops the previous client before replacing it, so repeated presses don't leave an
		// earlier client running.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// Requests a fix every 1000 ms; onReceiveLocation stops the client once a fix with a city
		// arrives.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 地址纠正
	 */
	private void corretLocationReq() {
		// Reached on the search path before a place is picked, or after the relocate button
		// cleared the address and no new fix has come yet.
		if(shopAddress==null){
			ToastUtil.showToast(this, "纠偏失败");	
			return;
		}
		try {
			PubURL pubUrl = new PubURL();
			pubUrl.setUrl(RequestConfig.MapShopAdCorrectActivity_correct.url
					.getValue());
			pubUrl.setRequestType("POST");

			// The four values travel as one JSON string in a single form field named by the
			// request config; the id and coordinates are sent as strings.
			Map<String, String> postData = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", String.valueOf(shopEntity.getId()));
			jsonObject.put("latitude", String.valueOf(latLng.latitude));
			jsonObject.put("longitude", String.valueOf(latLng.longitude));
			jsonObject.put("shopAddress", shopAddress);
			postData.put(RequestConfig.MapShopAdCorrectActivity_correct.jsonparm
					.toString(), jsonObject.toString());
			pubUrl.setPostData(postData);

			new RequestTask(this, new RequestTask.RequestListener() {

				@Override
				public void responseResult(JSONObject jsonObject) {
					// A null response does nothing, so the screen stays open.
					if (jsonObject != null) {
						ToastUtil.showToast(MapShopAdCorrectActivity.this,
								R.string.corretsuccess);
						// A fresh entity holding only the id, coordinates and address is built for
						// listeners of update_location_msg.
						ShopEntity entity = new ShopEntity();
						entity.setId(shopEntity.getId());
						entity.setLatitude(latLng.latitude);
						entity.setLongitude(latLng.longitude);
						entity.setShopAddress(shopAddress);

						Intent intent = new Intent(
								"update_location_msg");
						intent.putExtra("shop_mark_entity", entity);
						// The broadcast carries the shop's id, new coordinates and address; it
						// is skipped when the screen was opened from search.
						if (!isComefromSearch) {
							sendBroadcast(intent);
						}
						finish();
					}

				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showToast(MapShopAdCorrectActivity.this,
							R.string.corretfail);
				}

			}, true, "", "corretLocationReq").execute(pubUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bDsearch exists only after a non-empty search, and mLocClient only after a location
		// request.
		if (bDsearch != null) {
			bDsearch.destorySearchData();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getlocation_tv:
			// Clearing the address blocks submission until the new fix fills it in.
			shopAddress=null;
			// Each press stops the earlier LocationClient and registers a new one.
			setLocationData();
			break;
		case R.id.corret_tv:
			corretLocationReq();
			break;
		case R.id.actionbar_title_exit:
			finish();
			break;
		case R.id.search_tv:
			String keyword = search_et.getText().toString();
			if (!"".equals(keyword)) {
				if (bDsearch == null) {
					bDsearch = new BaiduAdressSearch(this);
				}
				// Searches within 2000 around the current latLng; on the search path latLng stays null
				// until the first fix arrives.
				bDsearch.requestAdress(keyword, latLng, 2000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void searchAdrSuccess(List<PoiInfo> list) {
		// Only the first non-empty result creates the adapter; later results refill searchList in
		// place and notify the adapter.
		if (list != null&&list.size()!=0) {
			if (adapter == null) {
				searchList = list;
				adapter = new MapSCorrectAdapter(this, searchList);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new ListViewItemLick());
			} else {
				searchList.clear();
				searchList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			mListView.setVisibility(View.VISIBLE);
			// The message panel is hidden while the list shows; picking an item swaps them back.
			show_msg_lin.setVisibility(View.GONE);
		}
		else{
			ToastUtil.showToast(this,R.string.search_no_data);
		}
	}

	@Override
	public void searchAdrFailure() {
		ToastUtil.showToast(this,R.string.searchfail);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mMapView == null) {
			return;
		}
		// Fixes without a city are dropped and the client keeps scanning; the first fix with a
		// city stops it.
		if (location.getCity()!=null) {
			mLocClient.stop();
		}else{
			return;
		}

		double mLatitude = location.getLatitude();
		double mLongitude = location.getLongitude();
		// latLng is updated even on the search path, which gives the keyword search a centre.
		latLng=new LatLng(mLatitude, mLongitude);

		if(!isComefromSearch){
			// City, district, street and number are joined with no separator; for example, parts
			// A, B, C and 5 give "ABC5".
			StringBuffer sb=new StringBuffer();
			sb.append(location.getCity());
			sb.append(location.getDistrict());
			sb.append(location.getStreet());
			sb.append(location.getStreetNumber());
			shopAddress = sb.toString();
			shop_msg_tv.setText(shopAddress);
			
			setCenterPoint(latLng);
			// The marker is added once and then moved, because each addVisitMarker call adds
			// another overlay.
			if(locationMark==null){
				addVisitMarker(latLng.latitude, latLng.longitude);
			}else{
				locationMark.setPosition(new LatLng(mLatitude, mLongitude));
				setCenterPoint(latLng);
			}
		}
		// Cleared after any accepted fix, so a later relocate press fills in the address and moves
		// the marker.
		isComefromSearch=false;
	}

	/**
	 * listview item
	 *
	 */
	class ListViewItemLick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The place's location and address replace latLng and shopAddress, so the next
			// correction submits them.
			PoiInfo mPoiInfo = (PoiInfo) parent
					.getItemAtPosition(position);
			latLng=mPoiInfo.location;
			
			if(locationMark==null){
				addVisitMarker(latLng.latitude, latLng.longitude);
			}else{
				locationMark.setPosition(latLng);
				setCenterPoint(latLng);
			}

			shopAddress=mPoiInfo.address;
			shop_msg_tv.setText(shopAddress);
			mListView.setVisibility(View.GONE);
			show_msg_lin.setVisibility(View.VISIBLE);
		}
	}
}
