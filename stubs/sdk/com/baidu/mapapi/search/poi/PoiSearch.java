/* Stand-in for the Baidu POI search SDK, which can't be had here: it searches the points of the data
 * file that the system property "standin.pois" names (stubs/sdk/pois.json by default). */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Finds the points whose name holds the keyword within the radius of the centre (a null centre
 * searches all) and answers on the main thread. */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        // The data file is read and searched here, on the calling thread, before the answer is
        // posted; the Baidu SDK sends the search to its online service and returns at once.
        final PoiResult result = new PoiResult(find(option));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static List<PoiInfo> find(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        try {
            File file = new File(System.getProperty("standin.pois", "stubs/sdk/pois.json"));
            JSONArray pois = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < pois.length(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                LatLng at = new LatLng(poi.getDouble("latitude"), poi.getDouble("longitude"));
                if (poi.getString("name").contains(option.keyword)
                        && (option.location == null || distance(option.location, at) <= option.radius)) {
                    PoiInfo info = new PoiInfo();
                    info.name = poi.getString("name");
                    info.address = poi.getString("address");
                    info.location = at;
                    found.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /** Metres between two points on the earth's surface. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }
}
