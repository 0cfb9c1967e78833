/* Stand-in for the Baidu location SDK, which can't be had here: the device's position comes from the
 * system property "standin.location" ("latitude,longitude[,city,district,street,streetNumber]"). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
