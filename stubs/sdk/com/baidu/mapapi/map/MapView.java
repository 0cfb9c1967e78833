/* Stand-in for the Baidu map SDK, which can't be had here (a renderer): the map keeps what the app
 * sets on it as plain state and draws nothing. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the map's renderer (child 0), its logo, zoom controls and scale, as the SDK's view does. */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 4; i++) {
            addView(new View(context));
        }
    }

    /**
     * Ignored; the SDK shows or hides zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The screen is gone: this stand-in holds no native map to free. */
    public void onDestroy() {
    }
}
