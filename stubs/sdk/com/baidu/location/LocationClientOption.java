/* Stand-in for the Baidu location SDK, which can't be had here: the device's position comes from the
 * system property "standin.location" ("latitude,longitude[,city,district,street,streetNumber]"). */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    /** Milliseconds between fixes; below 1000 only one fix is given. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
