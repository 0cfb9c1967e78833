/* Stand-in for the Baidu POI search SDK, which can't be had here: it searches the points of the data
 * file that the system property "standin.pois" names (stubs/sdk/pois.json by default). */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
