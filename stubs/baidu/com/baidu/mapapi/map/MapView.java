/*
 * Stand-in for the Baidu map SDK's map view (the SDK is a renderer and is not rebuilt here): a plain
 * view that layouts inflate, holding its controller (centre and zoom) and its overlays so that they
 * can be read. It draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    /**
     * Only stored here; Baidu's MapView shows zoom buttons when this is on.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    public void destroy() {
        overlays.clear();
    }
}
