/*
 * Searches the Baidu map SDK for points of interest matching a keyword within a radius of a
 * coordinate, and passes the outcome to the callback given at construction. requestAdress lazily
 * creates a PoiSearch that reports back to this object, and onGetPoiResult turns each reply into a
 * success or failure call.
 */
package com.selvono.hrsanjiu.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.selvono.hrsanjiu.BDSearchCallback;

public class BaiduAdressSearch implements OnGetPoiSearchResultListener {
	
	public PoiSearch mPoiSearch;
	
	private BDSearchCallback listener ;
	
	//经纬度搜索的回调
	public BaiduAdressSearch(BDSearchCallback listener) {
		this.listener = listener;
	}


	//找出周围的地址
	public void requestAdress(String keyword,LatLng latlng,int radius) {
		// Created on the first request and reused afterwards, with this object registered once as
		// its result listener.
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
		}
		 PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
		 poiNearbySearchOption.keyword(keyword);
		 poiNearbySearchOption.location(latlng);
		 poiNearbySearchOption.radius(radius);
		 mPoiSearch.searchNearby(poiNearbySearchOption);// 发起附近检索请求

	}
	
	
	
	public void destorySearchData() {
		// The null check covers destroying before any search was ever requested.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		//获取POI检索结果
		if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
			listener.searchAdrFailure();
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// On success, every POI in the result is handed over as one list.
			listener.searchAdrSuccess(poiResult.getAllPoi());
			return;
		}

	}

	/**
	 * Detail and indoor results are ignored because only nearby searches are started here.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {}


}
