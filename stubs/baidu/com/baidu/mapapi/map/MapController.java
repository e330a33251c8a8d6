/*
 * Stand-in for the Baidu map SDK's map controller: keeps the centre and the zoom level it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private GeoPoint center;
    private float zoom;

    /**
     * Only stored here; Baidu's controller moves the map.
     */
    public void setCenter(GeoPoint point) {
        center = point;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setZoom(float level) {
        zoom = level;
    }

    public float getZoom() {
        return zoom;
    }
}
