/*
 * Shows the details of one visit sign-in. The shop id comes from the "sign_detail_data" intent
 * extra and is sent in a POST request, and the reply's "detail" object fills the text fields,
 * places a marker on a Baidu map and lists any attachments. onCreate parses the extra and starts
 * the request before it configures the map, so the reply handling depends on mBaiduMap having been
 * set by setMapView by the time the reply is handled. Tapping an attachment opens an earlier
 * download recorded in IMFileDao if that file still exists; otherwise it downloads the file,
 * records it and opens it.
 */
package com.selvono.hrsanjiu.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.HorizontallListViewAdapter;
import com.selvono.hrsanjiu.data.db.IMFileDao;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.selvono.hrsanjiu.widget.HorizontalListView;
import com.evterio.access.AccessInstance;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.DownloadFileManager;
import com.evterio.network.manager.RequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapVisitDetailActivity extends BaseActivity implements View.OnClickListener  {
	private Context ct;
	private MapView mMapView;
    // 地图
    private BaiduMap mBaiduMap;
	/**
	 * Full attachment URLs, built in showSignData and read again by the item click handler by
	 * position; it stays null when the reply has no attachments.
	 */
	private 	List<String>	list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapvisit_detail);
		ct=this;
		// Order matters: getIntentData may start the request before setMapView assigns mBaiduMap,
		// which the reply handler draws on.
		getIntentData();
		initView();
		setMapView();
	}
	
	private void initView() {
		findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title_name)).setText("签到详情");
	}
	
	private void getIntentData(){
		try{
			String signDetailDate = getIntent().getStringExtra("sign_detail_data");
			// A missing or empty extra sends no request, leaving only the title and an empty map.
			if(signDetailDate!=null&&!"".equals(signDetailDate)){
				JSONObject	jsonObject= new JSONObject(signDetailDate);
				// An absent shopId becomes "" and also stops the request.
				String id = 	jsonObject.optString("shopId","");
				if(id!=null&&!"".equals(id)){
					getsignDetailData(id);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void getsignDetailData(String id){
		PubURL pubUrl = new PubURL();
		// No separator is added: the id text is joined to the end of the configured URL as it is.
		pubUrl.setUrl(RequestConfig.SignDetail.url.getValue()+id);
		pubUrl.setRequestType("POST");	
		new RequestTask(this, new RequestTask.RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				// Only a non-null "detail" object is shown, so a reply without it is ignored
				// silently, while request failures show the correction-failed toast.
				JSONObject 	detailJsonObject = jsonObject.optJSONObject("detail");
				  if(detailJsonObject!=null){
					  showSignData(detailJsonObject);
				  }
			}
			@Override
			public void responseException(String errorMessage) {
			    ToastUtil.showToast(ct, R.string.corretfail);
			}
		}, true, "", "getSignDetail").execute(pubUrl);
	}
	
	/**
	 * @description 配置百度地图
	 */
	private void setMapView(){
		mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.removeViewAt(1); // 隐藏百度地图Logo
        mMapView.removeViewAt(2);
		mBaiduMap = mMapView.getMap();//获取BaiduMap地图实例
		// Zoom level 19 is set once here; addVisitMarker later only recentres, so this zoom stays.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19f);
		mBaiduMap.setMapStatus(msu);
	}
	
	private void showSignData(JSONObject detailJsonObject){
		  JSONArray attachArray = detailJsonObject.optJSONArray("attach");
		  // Missing coordinates default to 0, so a reply without them puts the marker at latitude
		  // 0, longitude 0.
		  double latitude = detailJsonObject.optDouble("latitude", 0);
		  double longitude = detailJsonObject.optDouble("longitude", 0);
		  String shopName  = detailJsonObject.optString("shopName", "");
		  String shopAddress = detailJsonObject.optString("shopAddress", "");
		  String mark  = detailJsonObject.optString("mark", "");
		  String time = detailJsonObject.optString("time", "");
		  //客户名称
		  ((TextView)findViewById(R.id.shop_name)).setText(shopName);
		  //客户地址 
		  ((TextView)findViewById(R.id.shop_address)).setText(shopAddress);
		  //时间
		  ((TextView)findViewById(R.id.time)).setText("签到时间："+time);
		  //拜访备忘
		  ((TextView)findViewById(R.id.mark)).setText("拜访备忘："+mark);
		  //地图绘制
		  addVisitMarker(latitude,longitude);
		  //附件
		  if(attachArray!=null&&attachArray.length()!=0){
			   list = new ArrayList<String>();
			  for(int i=0;i< attachArray.length();i++){
				  try {
					// Each entry is prefixed with the app host, with no separator added: host H
					// plus entry p gives Hp. An entry that cannot be read as a string is logged
					// and skipped, so list can be shorter than the array.
					list.add(AppContext.getInstance().getAppHost()+attachArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			  // 附件不为空时
			  findViewById(R.id.attach_lin).setVisibility(View.VISIBLE);
			  HorizontalListView mHorizontalListView=(HorizontalListView) findViewById(R.id.mh_listView);
				HorizontallListViewAdapter adapter = new HorizontallListViewAdapter(this, list);
				mHorizontalListView.setAdapter(adapter);
				mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final int	choicePosition =(Integer) parent.getItemAtPosition(position);
						final	IMFileDao mIMFileDao = new IMFileDao(ct);
						// IMFileDao maps a URL to the local path of an earlier download; that path
						// is reused only if the file is still on disk.
						String filePath = mIMFileDao.getDownloadInfo(list.get(choicePosition));
						if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
							AccessInstance.getInstance(ct).openFile(filePath);
						}else {
							DownloadFileManager.downloadFile(ct, list.get(choicePosition), new DownloadFileManager.DownloadListenner() {
								
								@Override
								public void downloadProgress(String url, int size) {
									
								}
								
								@Override
								public void downloadFinish(String url, File saveFile) {
									// Records the new file under its URL, so the next tap on the
									// same attachment finds it through getDownloadInfo.
									mIMFileDao.addDownloadInfo("", url, saveFile.getAbsolutePath(), String.valueOf(saveFile.length()));
									AccessInstance.getInstance(ct).openFile(saveFile);
								}
								
								@Override
								public void downloadError(String url) {
									ToastUtil.showToast(ct, url+"下载失败");
								}

								@Override
								public void downloadBegin(String url, int fileSize) {
									
								}
							});
						}
						
					}
				});
		  }
	}
	/**
	 * 地图标签
	 */
	private void addVisitMarker(double latitude,double longitude){
		LatLng mLatLng = new LatLng(latitude,longitude);
		BitmapDescriptor bdA=BitmapDescriptorFactory
				.fromResource(R.drawable.shop_mark);
		// zIndex 5 and draggable(true) are passed to the marker as given.
		OverlayOptions ooA= new MarkerOptions().position(mLatLng).icon(bdA).zIndex(5).draggable(true);  
		mBaiduMap.addOverlay(ooA);
		// Centres the map on the visit point with an animation, keeping the zoom set in
		// setMapView.
		MapStatusUpdate u1= MapStatusUpdateFactory.newLatLng(mLatLng);    
		mBaiduMap.animateMapStatus(u1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources together with the activity.
		mMapView.onDestroy();
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_title_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
