/*
 * Lists the stations of one bus line direction, marking where buses are and how many stops the
 * nearest one is from the target station. The line, direction, stations, target and a raw bus
 * reply come from the intent. Util.parseBusInfo turns the reply into busMap, keyed by station id,
 * which the adapter and updateStationInfo read. While the screen is resumed, a Timer fetches every
 * 5 s on a background thread, rebuilds busMap and posts message 1, and the handler refreshes the
 * list on the main thread. The forward button opens OnlineMapActivity with the current buses, and
 * the reply it returns is reparsed in onActivityResult.
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavex.busonline.R;
import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.BusLine;
import com.dallavex.busonline.entity.BusLineDetail;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.service.SearchService;
import com.dallavex.busonline.ui.MyStationListAdapter;
import com.dallavex.busonline.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowBusInfoActivity extends Activity {

    BusLine busLine = null;
    BusLineDetail busLineDetail = null;
    List<Station> stations = null;
    Station targetStation = null;
    String busRunInfo = null;
    /**
     * Replaced as a whole on each accepted poll or returned reply, never changed in place here.
     */
    Map<Integer,BusInfo> busMap = null;

    TextView textLineName = null;
    TextView textLineDir = null;
    ListView stationList = null;
    TextView textStationNum = null;
    ImageButton back = null;
    ImageButton forword = null;
    MyStationListAdapter stationAdapter = null;

    /**
     * Same skip flag as in the map screen: set after an accepted fetch and cleared once the UI has
     * been updated.
     */
    boolean isUpdateing = false;
    Timer timer = null;
    TimerTask task = null;

    /**
     * The only request code that onActivityResult handles.
     */
    public static final int REQUESTBACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_bus_info);

	    Intent intent = getIntent();
	    busLine = (BusLine) intent.getSerializableExtra("BusLine");
	    busLineDetail = (BusLineDetail) intent.getSerializableExtra("BusLineDetail");
	    stations = (ArrayList<Station>) intent.getSerializableExtra("Stations");
	    targetStation = (Station) intent.getSerializableExtra("Station");
	    busRunInfo = intent.getStringExtra("info");
	    if (busLineDetail.getId()==-1 || targetStation.getId()==-1){
	    	Toast.makeText(this, "输入条件有误，请重试！", Toast.LENGTH_LONG).show();
	    	finish();
	    }


		back = (ImageButton)findViewById(R.id.btn_ret);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
                onBackPressed();
			}

		});
		forword = (ImageButton)findViewById(R.id.btn_forword);
		forword.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowBusInfoActivity.this, OnlineMapActivity.class);
				// Copies the map's values into an ArrayList, which can go into the Intent as a
				// Serializable.
				Collection<BusInfo> tbusInfo = busMap.values();
				Iterator<BusInfo> it = tbusInfo.iterator();

				List<BusInfo> bi = new ArrayList<BusInfo>();

				while (it.hasNext()){
					bi.add(it.next());
				}

				intent.putExtra("businfo", (Serializable) bi);
				intent.putExtra("BusLineDetail", busLineDetail);
				intent.putExtra("targetStation", targetStation);
				intent.putExtra("stations", (Serializable)stations);
				intent.putExtra("info", busRunInfo);
				startActivityForResult(intent, REQUESTBACK);
			}
		});

		stationList = (ListView) findViewById(R.id.list);
		textLineName = (TextView) findViewById(R.id.textViewLineName);
		textLineDir = (TextView) findViewById(R.id.textLinedDirection);
		textStationNum = (TextView) findViewById(R.id.textViewNextBus);

		textLineName.setText(busLine.getLineName());
		textLineDir.setText(busLineDetail.getLineName());

		// Parses the reply that came with the intent, so buses show before the first poll.
		busMap = Util.parseBusInfo(busRunInfo, stations);
		stationAdapter = new MyStationListAdapter(
		        this, stations,busMap, targetStation.getId());
		stationList.setAdapter(stationAdapter);
		stationAdapter.notifyDataSetChanged();
		updateStationInfo();

		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Station s = stations.get(arg2);
				Intent intent = new Intent(ShowBusInfoActivity.this, ShowStationActivity.class);
				intent.putExtra("stationName", s.getStationName());
				intent.putExtra("longitude", s.getLongitude());
				intent.putExtra("latitude", s.getLatitude());

				startActivity(intent);
			}
		});

		timer = new Timer();

		// 稍后将列表滚动到目标站点附近
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
				    Thread.sleep(500);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
		        Message message = new Message();
		        message.what = 2;
		        handler.sendMessage(message);
				return null;
			}

		};

		task.execute();

	}

	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the poll task after busMap has been replaced.
                case 1:
                {
                	Log.i("ShowBusInfo", "begin handle");
                	stationAdapter.updateStatus(busMap);
                	stationAdapter.notifyDataSetChanged();
                	updateStationInfo();
                    isUpdateing = false;
                	Log.i("ShowBusInfo", "end handle");
                    break;
                }
                // Scrolls so the target sits mid-screen. For example, with last visible position 8
                // and the target at index 10, row 10 - 4 = 6 becomes the top row. A target within
                // the first half-screen gives a negative index, and the list stays where it is.
                case 2:{
                	int size = stationList.getLastVisiblePosition();
                	for (int i=0; i < stations.size(); i++){
                		if(stations.get(i).getId().equals(targetStation.getId())){
                			int index = i - (size/2);
                			if (index >=0){
                				stationList.setSelection(index);
                			}
                			break;
                		}
                	}
                	break;
                }
            }
        }
	};


	/**
	 * Shows the fewest stops from any bus to the target, counted as target sequence minus the
	 * sequence of the station holding the bus, e.g. target 12 with buses at 9 and 11 gives 1. A bus
	 * past the target does not count; with no bus before it, or an empty busMap, "--" is shown.
	 */
	private void updateStationInfo(){
    	int minStationNum = Integer.MAX_VALUE;
    	if (!busMap.isEmpty()){
			for (Station s:stations){
				if (busMap.containsKey(s.getId())){
					int stationNum = targetStation.getSequence()-s.getSequence();
					if (stationNum >= 0 && stationNum < minStationNum)
						minStationNum = stationNum;
				}
			}
			textStationNum.setText("距离 " + targetStation.getStationName() + " 还有 " + (minStationNum == Integer.MAX_VALUE ? "--" : minStationNum) + " 站");
    	}
    	else{
    		textStationNum.setText("距离 " + targetStation.getStationName() + " 还有 " + "-- 站");
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data holds the "info" string set by OnlineMapActivity.onBackPressed, which is the
        // last reply that passed its filter. Reparsing it keeps this list in step with the map,
        // and the flag is cleared so polling resumes.
        switch (requestCode) {
            case REQUESTBACK:
                busRunInfo = data.getStringExtra("info");
                busMap = Util.parseBusInfo(busRunInfo, stations);
               	stationAdapter.updateStatus(busMap);
              	stationAdapter.notifyDataSetChanged();
             	updateStationInfo();
                isUpdateing = false;
                break;
        }
    }

	@Override
	public void onBackPressed(){
		// Cancels polling on leaving; onPause also cancels it.
		super.onBackPressed();
		if (timer != null) {
            timer.cancel();
        }
		finish();
	}

	@Override
    protected void onResume() {
        super.onResume();

        // A fresh Timer each time, because onPause cancels and drops the old one and a cancelled
        // Timer cannot take new tasks. The one made in onCreate is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (timer != null) {
            timer.purge();
	        task = new TimerTask() {
	            @Override
	            public void run() {
	            	Log.i("ShowBusInfo", "begin Update");
	                if (!isUpdateing) {
	                    Log.i("ShowBusInfo", " in Update");
	                    String temp = SearchService.getBusInfo(
	                    		busLine.getId(),
	                    		busLineDetail.getDirection(),
	                            targetStation.getId());

	                    // Same filter as OnlineMapActivity: only null, or text that neither starts
	                    // with "[{" nor ends with "}]", is rejected, and busRunInfo keeps
	                    // the last reply that passed.
	                    if (temp == null ||
	                            !temp.startsWith("[{") && !temp.endsWith("}]")) {
	                        return;
	                    }

	                    busRunInfo = temp;
	                    // Parsing happens on the timer thread; the handler then reads the new map
	                    // on the main thread.
	                    busMap = Util.parseBusInfo(busRunInfo, stations);
	                    isUpdateing = true;
	                    Message message = new Message();
	                    message.what = 1;
	                    handler.sendMessage(message);
	                }
	                Log.i("ShowBusInfo", " end Update");
	            }
	        };
	        // The first poll comes 5 s after each resume.
	        timer.schedule(task, 5000, 5000);     //  自动更新一次车辆信息
        }
    }

	@Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            // Nulled so that onResume, onBackPressed and onDestroy skip a timer that is already
            // cancelled.
            timer = null;
        }
        Log.i("ShowBusInfo", " Update Pause");
    }

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (timer != null) {
	        timer.cancel();
	    }
	    Log.i("ShowBusInfo", " Update Cancle");
	}
}
