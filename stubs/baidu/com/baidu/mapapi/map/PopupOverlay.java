/*
 * Stand-in for the Baidu map SDK's popup layer: it joins the map's overlays and keeps the bitmaps and
 * the point of the popup it shows, until hidden.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
    private final PopupClickListener listener;
    private Bitmap[] bitmaps;
    private GeoPoint point;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.listener = listener;
        mapView.getOverlays().add(this);
    }

    /**
     * yOffset is ignored, whereas Baidu's popup uses it to lift itself above the point.
     */
    public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
        this.bitmaps = bitmaps;
        this.point = point;
    }

    public void hidePop() {
        bitmaps = null;
        point = null;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
