/*
 * Shows one stop on the map. onCreate reads the stop's name and coordinates from the starting
 * intent, centres the map on them at zoom 17 and adds one marker titled with the name. The
 * BMapManager made here is started in onResume, stopped in onPause and destroyed with the map view
 * in onDestroy, so those lifecycle methods rely on onCreate having set both fields first.
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dallavex.busonline.R;

/**
 * 在地图上显示一个站点：地图以站点为中心，站点标记的标题为站名
 */
public class ShowStationActivity extends Activity {
    BMapManager mBMapMan = null;
    MapView mMapView = null;
    MapController mMapController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String stationName = intent.getStringExtra("stationName");
        // Missing coordinate extras fall back to 0.0, which centres the map at latitude and
        // longitude zero instead of failing.
        double longitude = intent.getDoubleExtra("longitude", 0.0);
        double latitude = intent.getDoubleExtra("latitude", 0.0);

        mBMapMan = new BMapManager(getApplication());
        // Initialised before setContentView, so the manager exists by the time the layout holding
        // the MapView is inflated.
        mBMapMan.init(OnlineMapActivity.strKey, null);

        setContentView(R.layout.activity_show_station);

        mMapView = (MapView) findViewById(R.id.bmapsView);
        mMapController = mMapView.getController();
        mMapView.setBuiltInZoomControls(true);
        // 纬度在前，单位为微度
        GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        // For example, latitude 37.5 gives 37500000; the int cast truncates toward zero.
        mMapController.setCenter(point);
        mMapController.setZoom(17);

        ItemizedOverlay overlay = new ItemizedOverlay(getResources().getDrawable(R.drawable.ic_overly_station), mMapView);
        overlay.addItem(new OverlayItem(point, stationName, ""));
        mMapView.getOverlays().add(overlay);
        mMapView.refresh();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the manager, the reverse of the order in which they
        // were set up.
        mMapView.destroy();
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        if (mBMapMan != null) {
            mBMapMan.start();
        }
        super.onResume();
    }
}
