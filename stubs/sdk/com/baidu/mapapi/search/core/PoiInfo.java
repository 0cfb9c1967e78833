/* Stand-in for the Baidu POI search SDK, which can't be had here: it searches the points of the data
 * file that the system property "standin.pois" names (stubs/sdk/pois.json by default). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
