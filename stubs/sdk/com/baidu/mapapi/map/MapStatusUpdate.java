/* Stand-in for the Baidu map SDK, which can't be had here (a renderer): the map keeps what the app
 * sets on it as plain state and draws nothing. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre and zoom; a null centre or a zero zoom leaves that part as it is. */
public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
