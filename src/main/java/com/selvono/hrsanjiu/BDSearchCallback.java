package com.selvono.hrsanjiu;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Answer of a nearby address search (utils.BaiduAdressSearch).
 */
public interface BDSearchCallback {
    /**
     * The places found. searchAdrFailure is the other possible answer.
     */
    void searchAdrSuccess(List<PoiInfo> list);

    void searchAdrFailure();
}
