/*
 * Stand-in for the Baidu map SDK's offline maps: scan() counts the map files that wait in the
 * BaiduMapOffline folder on external storage, where the app copies its bundled city map.
 */
package com.baidu.mapapi.map;

import android.os.Environment;

import java.io.File;

public class MKOfflineMap {
    private MapController controller;

    public boolean init(MapController controller, MKOfflineMapListener listener) {
        this.controller = controller;
        return controller != null;
    }

    /**
     * Only counts the files here, whereas Baidu's scan imports the packages it finds.
     */
    public int scan() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "BaiduMapOffline").listFiles();
        return controller == null || files == null ? 0 : files.length;
    }

    public void destroy() {
        controller = null;
    }
}
