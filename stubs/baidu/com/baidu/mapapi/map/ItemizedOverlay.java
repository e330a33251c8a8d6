/*
 * Stand-in for the Baidu map SDK's item overlay: keeps its items in order with a default marker. The
 * map calls onTap(index) when an item is tapped and onTap(point, mapView) for a tap elsewhere.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {
    private final Drawable defaultMarker;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    /**
     * mapView is ignored and nothing is drawn, unlike Baidu's overlay, which draws its items.
     */
    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public boolean removeItem(OverlayItem item) {
        return items.remove(item);
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
