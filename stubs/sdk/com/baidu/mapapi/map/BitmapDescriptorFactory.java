/* Stand-in for the Baidu map SDK, which can't be had here (a renderer): the map keeps what the app
 * sets on it as plain state and draws nothing. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
