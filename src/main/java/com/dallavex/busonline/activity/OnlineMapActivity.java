/*
 * Shows a bus line on a Baidu map and keeps its bus markers current. A single ItemizedOverlay
 * holds the station markers (start, end, target and default) and one marker per bus. A Timer task
 * calls SearchService every 5 seconds on a background thread, parses an accepted reply into
 * busInfo, sets isUpdateing and posts message 1. The handler then redraws the bus markers on the
 * main thread and clears the flag. initStationOverlay must run before initBusOverlay, because it
 * creates mOverlay. On back, the last accepted raw reply is returned to the caller as "info".
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dallavex.busonline.R;
import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.BusLineDetail;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.service.SearchService;
import com.dallavex.busonline.util.BMapUtil;
import com.dallavex.busonline.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineMapActivity extends Activity {
    public static final String strKey = "YOUR_BAIDU_MAP_API_KEY";
    BMapManager mBMapMan = null;
    MapView mMapView = null;
    MapController mMapController = null;
    MKOfflineMap mOffline = null;
    /**
     * Holds both station and bus items; stays null until initStationOverlay creates it.
     */
    private MyOverlay mOverlay = null;
    private TextView popupText = null;
    private PopupOverlay pop = null;  //弹出泡泡图层
    private View viewCache = null;
    private View popupInfo = null;
    private MapView.LayoutParams layoutParam = null;
    /**
     * Tracks only the bus items, so a refresh can remove them without touching the station items
     * that share mOverlay.
     */
    private ArrayList<OverlayItem> mItems = null;
    List<Station> stations = null;
    List<BusInfo> busInfo = null;
    Station targetStation = null;
    BusLineDetail busLineDetail = null;

    Timer timer = null;
    TimerTask task = null;
    /**
     * Set by the timer thread after an accepted fetch and cleared by the handler after the redraw;
     * while it is set, timer ticks skip fetching, so at most one redraw is pending.
     */
    boolean isUpdateing = false;

    /**
     * Starts as the intent's "info" reply, is replaced by each accepted poll, and is handed back
     * in onBackPressed.
     */
    String busStringRunInfo = null;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * the overlay and the MapView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("OnlineMap", " handle begin");
            switch (msg.what) {
                case 1:
                    initBusOverlay();
                    isUpdateing = false;
                    break;
            }
            Log.i("OnlineMap", " handle end");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        stations = (List<Station>) intent
                .getSerializableExtra("stations");
        busInfo = (List<BusInfo>) intent.getSerializableExtra("businfo");
        busLineDetail = (BusLineDetail) intent
                .getSerializableExtra("BusLineDetail");
        targetStation = (Station) intent.getSerializableExtra("targetStation");
        busStringRunInfo = intent.getStringExtra("info");

        mBMapMan = new BMapManager(getApplication());
        mBMapMan.init(strKey, null);

        setContentView(R.layout.activity_online_map);

        mMapView = (MapView) findViewById(R.id.bmapsView2);
        mMapController = mMapView.getController();
        mOffline = new MKOfflineMap();
        mOffline.init(mMapController, new MKOfflineMapListener() {

            @Override
            public void onGetOfflineMapState(int type, int state) {
            }
        });
        mOffline.scan();

        mMapView.setBuiltInZoomControls(true);
        // GeoPoint takes integer microdegrees: a latitude of 31.2304 becomes 31230400, and the
        // cast drops any remaining fraction.
        GeoPoint point = new GeoPoint((int) (targetStation.getLatitude() * 1E6),
                (int) (targetStation.getLongitude() * 1E6));
        mMapController.setCenter(point);//设置地图中心点
        mMapController.setZoom(15);//设置地图zoom级别

        initStationOverlay();

        // Must exist before initBusOverlay, whose first loop walks it; at this point it is empty,
        // so nothing is removed.
        mItems = new ArrayList<OverlayItem>();
        initBusOverlay();   // 添加车辆子项

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Log.i("OnlineMap", "begin Update");
                if (!isUpdateing) {
                    Log.i("OnlineMap", " Updateing");

                    // Runs on the Timer's own thread, so the network call does not block the UI;
                    // busInfo is replaced here and later read by initBusOverlay on the main
                    // thread.
                    String temp = SearchService.getBusInfo(
                            busLineDetail.getBuslineId(),
                            busLineDetail.getDirection(),
                            targetStation.getId());

                    if (temp == null
                            || !temp.startsWith("[{") && !temp.endsWith("}]")) {
                        return;
                    }

                    busStringRunInfo = temp;
                    busInfo = Util.parseBusInfo2List(busStringRunInfo);
                    isUpdateing = true;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                Log.i("OnlineMap", " Update end");
            }
        };
        // The first poll comes 5 s after creation; onPause leaves the timer running, and it is
        // cancelled only in onDestroy.
        timer.schedule(task, 5000, 5000);     // 5 秒自动更新一次车辆地图信息
    }

    /**
     * Swaps the bus markers for the current busInfo list: previous bus items are removed through
     * mItems, then one item titled with the car number is added per bus. An empty list leaves only
     * the stations. The popup is hidden afterwards because it may point at a bus that is gone.
     */
    public void initBusOverlay() {
        for (OverlayItem item : mItems) {
            mOverlay.removeItem(item);
        }
        mItems.clear();
        // 添加子项
        for (BusInfo bi : busInfo) {
            GeoPoint p = new GeoPoint((int) (bi.getLatitude() * 1e6),
                    (int) (bi.getLongitude() * 1e6));
            OverlayItem item = new OverlayItem(p, bi.getCarNum(), "");
            // A bus whose station is the target station gets the on-station marker; all others
            // get the on-the-way marker.
            if (bi.getStationId() == targetStation.getId().intValue()) {
                item.setMarker(getResources().getDrawable(
                        R.drawable.ic_overly_bus_onstation));
            } else {
                item.setMarker(getResources().getDrawable(
                        R.drawable.ic_overly_bus_ontheway));
            }
            mItems.add(item);   // 得到动态车辆信息
            mOverlay.addItem(item);
        }
        mMapView.refresh();

        if (pop != null) {
            pop.hidePop();
        }
    }

    /**
     * Builds the overlay from the station list, with icon_gcoding as the default marker for
     * stations that are neither first, last nor the target. The target check runs after the
     * start/end check, so its marker wins. For example, with three stations and the target in the
     * middle, the markers are start, target, end.
     */
    public void initStationOverlay() {
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
        Log.i("Test", "Start");
        Log.i("Test", "target is : " + targetStation.getId());
        // 添加子项
        for (Station s : stations) {
            Log.i("Test", "for : " + s.getId());
            GeoPoint p = new GeoPoint((int) (s.getLatitude() * 1e6),
                    (int) (s.getLongitude() * 1e6));
            OverlayItem item = new OverlayItem(p, s.getStationName(), "");
            if (stations.indexOf(s) == 0) {
                item.setMarker(getResources().getDrawable(R.drawable.ic_start));
                Log.i("Test", "Station     Start");
            } else if (stations.indexOf(s) == (stations.size() - 1)) {
                item.setMarker(getResources().getDrawable(R.drawable.ic_end));
                Log.i("Test", "Station     end");
            }
            if (s.getId().intValue() == targetStation.getId().intValue()) {
                item.setMarker(getResources().getDrawable(R.drawable.ic_overly_station));
                Log.i("Test", "Station     target++++++");
            }
            mOverlay.addItem(item);
        }
        Log.i("Test", "End");

        mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();

        // The bubble view is inflated once; onTap writes a title into popupText and renders
        // popupInfo to a bitmap for each showing.
        viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
        popupInfo = viewCache.findViewById(R.id.popinfo);
        popupText = (TextView) viewCache.findViewById(R.id.textcache);

        // 泡泡点击响应回调
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
            }
        };
        // The listener ignores clicks on the bubble itself.
        pop = new PopupOverlay(mMapView, popListener); //创建弹出泡泡图层
    }

    @Override
    protected void onDestroy() {
        mOffline.destroy();
        mMapView.destroy();
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onDestroy();
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        Log.i("OnlineMap", " Update Pause");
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

    /**
     * A tap on an item shows a bubble with that item's title, which is a station name or a car
     * number. A tap on empty map hides the bubble and returns false, leaving the tap unconsumed.
     */
    public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);

        }

        @Override
        public boolean onTap(int index) {
            OverlayItem item = getItem(index);
            popupText.setText(getItem(index).getTitle());
            Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(popupInfo)};

            pop.showPopup(bitMaps, item.getPoint(), 32);

            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            if (pop != null) {
                pop.hidePop();
            }
            return false;
        }

    }

    @Override
    public void onBackPressed(){
    	Intent it=new Intent();
    	it.putExtra("info", busStringRunInfo);
        setResult(RESULT_OK, it);
        
        super.onBackPressed();
    }

}
