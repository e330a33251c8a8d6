/*
 * Lets the user pick a bus line, a direction and a station in three chained spinners, remembers
 * the last full choice in SharedPreferences, and queries live bus positions for it. The line list
 * comes from the launching intent. Directions and stations are read from the local database on
 * worker threads and passed to the handler, which refills the dependent adapters on the main
 * thread and drops any result whose id no longer matches the current selection. Each adapter's
 * first item is a placeholder with id -1, and the lineSelected and dirSelected flags decide
 * whether the lower spinners may open. The search button saves the choice, checks the network and
 * runs SearchTask, whose converted positions are handed to ShowBusInfoActivity.
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.dallavex.busonline.R;
import com.dallavex.busonline.db.DBService;
import com.dallavex.busonline.entity.BusLine;
import com.dallavex.busonline.entity.BusLineDetail;
import com.dallavex.busonline.entity.Station;
import com.dallavex.busonline.service.SearchService;
import com.dallavex.busonline.ui.MySpinner;
import com.dallavex.busonline.ui.UIUtil;
import com.dallavex.busonline.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity
 */
public class MainActivity extends Activity {
    MySpinner spinnerLine;          // 显示公交线的Spinner
    MySpinner spinnerDir;           // 显示方向Spinner
    MySpinner spinnerStation;       // 显示车站信息的Spinner
    Button btnSer;                  // "开始查询"按钮
    Button feedBack;                // "意见反馈"按钮
    SharedPreferences sp = null;    // 存储上次查询信息
    Toast toast = null;
    /**
     * Set by the line and direction listeners and read by the click listeners of the lower
     * spinners; a spinner opens only when its parent holds a real item.
     */
    boolean lineSelected;
    boolean dirSelected;
    boolean stationSelected;
    private String tag = "MainActivity";

    ArrayAdapter<BusLine> adapterLine = null;   // 线路Spinner的适配器
    List<BusLine> busLine = null;               // 存储线路信息
    ArrayAdapter<BusLineDetail> adapterDir = null;  // 方向Spinner的适配器
    List<BusLineDetail> busLineDetail = null;       // 存储线路详情信息
    ArrayAdapter<Station> adapterStation = null;    // 车站Spinner的适配器
    List<Station> station =  null;                  // 存储车站信息
    Dialog dialog = null;   
    /**
     * Ids read from SharedPreferences in onCreate; -1 means nothing was saved under that key.
     */
    int savedBusLineId = -1;
    int savedBusLineDetailId = -1;
    int savedStationId = -1;
    /**
     * While true, the handler selects the saved direction and station instead of the placeholders.
     * It is cleared in onCreate when any saved id is missing, and again after the first station
     * list has been shown.
     */
    boolean isFirstOpen = true;

    private static final int UPDATE_BUSLINEDETAIL = 1;
    private static final int UPDATE_STATION = 2;

    /**
     * Created with the default constructor on the main thread, so handleMessage runs there and may
     * touch the views. Each message carries the loaded list in obj and the id it was loaded for in
     * arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // 更新BusLineDetailSpinner
                case UPDATE_BUSLINEDETAIL:
                    // Directions of a line that is no longer selected are dropped.
                    if (msg.arg1 != ((BusLine) spinnerLine.getSelectedItem()).getId()) {
                        break;
                    }
                    adapterDir.clear();
                    adapterDir.add(new BusLineDetail(-1,-1,"请选择方向", null, null, null));
                    // Position of the saved direction in the loaded list, or 0 if it is absent.
                    // The +1 below skips the placeholder. For example, if the saved direction is
                    // the third loaded item, i is 2 and spinner position 3 is selected; if it is
                    // absent, the first real direction is selected.
                    int index = 0;
                    for (int i = 0; i < ((List<BusLineDetail>)msg.obj).size(); i ++) {
                        BusLineDetail bld = ((List<BusLineDetail>)msg.obj).get(i);
                        adapterDir.add(bld);
                        if (bld.getId() == savedBusLineDetailId) {
                            index = i;
                        }
                    }
                    // Outside the first open, the placeholder is selected so that the user must
                    // pick a direction again.
                    if (isFirstOpen) {
                        spinnerDir.setSelection(index + 1);
                    } else {
                        spinnerDir.setSelection(0);
                    }
                    adapterDir.notifyDataSetChanged();
                    // The station list still belongs to the previous line, so it is reset to its
                    // placeholder until a direction is chosen.
                    adapterStation.clear();
                    adapterStation.add(new Station(-1, "请选择站点", 0.0, 0.0, -1));
                    spinnerStation.setSelection(0);
                    adapterStation.notifyDataSetChanged();
                    break;
                // 更新StationSpinner
                case UPDATE_STATION:
                    // Stations of a direction that is no longer selected are dropped.
                    if (msg.arg1 != ((BusLineDetail) spinnerDir.getSelectedItem()).getId()) {
                        break;
                    }
                    // From here on, the station field refers to the loaded list rather than the
                    // list given to the adapter in onCreate, and this list is what is later sent
                    // to ShowBusInfoActivity.
                    station = (List<Station>) msg.obj;
                    adapterStation.clear();
                    adapterStation.add(new Station(-1, "请选择站点", 0.0, 0.0, -1));
                    int stationIndex = 0;
                    for(int i = 0; i < station.size(); i ++) {
                        Station s = station.get(i);
                        adapterStation.add(s);
                        if (s.getId() == savedStationId) {
                            stationIndex = i;
                        }
                    }
                    if (isFirstOpen) {
                        spinnerStation.setSelection(stationIndex + 1);
                        // Restoration ends only here, after the station step, so the saved line
                        // and direction are restored first along the same path.
                        isFirstOpen = false;
                    } else {
                        spinnerStation.setSelection(0);
                    }
                    adapterStation.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 初始化Activity，并根据上次使用记录进行选项设置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new Toast(this);
        // 加载页面布局
        setContentView(R.layout.activity_main);
        // SharedPreferences根据上次使用记录进行选项设置
        sp = getSharedPreferences("LastSearch", MODE_PRIVATE);
        savedBusLineId = sp.getInt("busLineId", -1);
        savedBusLineDetailId = sp.getInt("busLineDetailId", -1);
        savedStationId = sp.getInt("StationId", -1);
        // The last choice is restored only when all three ids were saved; otherwise the handler
        // shows the placeholders.
        if(savedBusLineId == -1 || savedBusLineDetailId == -1 || savedStationId == -1) {
            isFirstOpen = false;
        }

        // The line list is taken from the intent extra "busLins", and a placeholder with id -1 is
        // put at position 0, ahead of the real lines.
        busLine = (List<BusLine>) getIntent().getSerializableExtra("busLins");
        busLine.add(0, new BusLine(-1,"请选择线路", null, null));
        spinnerLine = (MySpinner) findViewById(R.id.spinnerLine);
        //线路适配器
        adapterLine = new ArrayAdapter<BusLine>(this, android.R.layout.simple_spinner_item, busLine);
        //设置下拉列表样式
        adapterLine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLine.setAdapter(adapterLine);
        // 恢复上次查询选择的线路
        if (savedBusLineId != -1) {
            // This is a linear search for the saved line id. If the id is not found, the
            // placeholder stays selected.
            for (int i = 0; i < adapterLine.getCount(); i++) {
                if (adapterLine.getItem(i).getId() == savedBusLineId) {
                    spinnerLine.setSelection(i);
                    break;
                }
            }
        }

        // 响应单击事件
        spinnerLine.setOnClickListener(new MySpinner.OnClickListener() {
            @Override
            public void onClick() {
                spinnerLine.performClick();
            }
        });

        // 选择方向和站点
        spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final BusLine selectedBusLine = (BusLine) spinnerLine.getSelectedItem();
                if (selectedBusLine.getId() != -1) {
                    // 在后台线程读取方向，结果交给handler更新界面
                    new Thread() {
                        public void run() {
                            // The database is read off the UI thread. The line id goes into arg1
                            // so the handler can drop the result if the user has meanwhile picked
                            // another line.
                            List<BusLineDetail> lineDetail = DBService.getBusLineDetialByBusLineId(MainActivity.this, selectedBusLine.getId());
                            Message msg = new Message();
                            msg.what = UPDATE_BUSLINEDETAIL;
                            msg.obj = lineDetail;
                            msg.arg1 = selectedBusLine.getId();
                            handler.sendMessage(msg);
                        }
                    }.start();
                    lineSelected = true;
                } else {
                    // Choosing the line placeholder resets both lower spinners and both flags at
                    // once, with no background work.
                    lineSelected = false;
                    adapterDir.clear();
                    adapterDir.add(new BusLineDetail(-1,-1,"请选择方向", null, null, null));
                    spinnerDir.setSelection(0);
                    adapterDir.notifyDataSetChanged();
                    dirSelected = false;
                    adapterStation.clear();
                    station.clear();
                    adapterStation.add(new Station(-1, "请选择站点", 0.0, 0.0, -1));
                    spinnerStation.setSelection(0);
                    adapterStation.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 选择方向
        spinnerDir = (MySpinner) findViewById(R.id.spinnerDir);
        // This list backs adapterDir; the handler later empties and refills it through the
        // adapter.
        busLineDetail = new ArrayList<BusLineDetail>();
        busLineDetail.add(new BusLineDetail(-1,-1,"请选择方向",null,null,null));
        adapterDir = new ArrayAdapter<BusLineDetail>(this, android.R.layout.simple_spinner_item, busLineDetail);
        adapterDir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDir.setAdapter(adapterDir);
        spinnerDir.setSelection(0);

        // 触发事件
        spinnerDir.setOnClickListener(new MySpinner.OnClickListener() {
            @Override
            public void onClick() {
                toast.cancel();
                // The direction spinner opens only after a real line has been chosen; otherwise a
                // hint toast is shown instead.
                if (!lineSelected) {
                    toast = Toast.makeText(MainActivity.this, R.string.need_select_line, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    spinnerDir.performClick();
                }
            }
        });

        // 当选择新的方向与站点
        spinnerDir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the worker thread below can read the chosen direction's id.
                final BusLineDetail bld = (BusLineDetail) spinnerDir.getSelectedItem();
                // 未选择方向
                if (bld.getId() == -1) {
                    dirSelected = false;
                    adapterStation.clear();
                    adapterStation.add(new Station(-1, "请选择站点", 0.0, 0.0, -1));
                    spinnerStation.setSelection(0);
                    adapterStation.notifyDataSetChanged();
                }
                // 方向已选择
                else {
                    // 在后台线程读取站点，结果交给handler更新界面
                    new Thread() {
                        public void run() {
                            // The list goes with the message; the handler assigns the station
                            // field on the main thread.
                            Message msg = new Message();
                            msg.obj = DBService.getLineStation(MainActivity.this, bld.getId());
                            msg.arg1 = bld.getId();
                            msg.what = UPDATE_STATION;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    dirSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 选择车站
        spinnerStation = (MySpinner) findViewById(R.id.spinnerStation);
        station = new ArrayList<Station>();
        station.add(new Station(-1, "请选择站点", 0.0, 0.0, -1));
        adapterStation = new ArrayAdapter<Station>(this, android.R.layout.simple_spinner_item, station);
        adapterStation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStation.setAdapter(adapterStation);
        spinnerStation.setSelection(0);
        spinnerStation.setOnClickListener(new MySpinner.OnClickListener() {
            @Override
            public void onClick() {
                toast.cancel();
                // The line is checked before the direction, so a user who has chosen neither is
                // told about the line first.
                if (!lineSelected) {
                    toast = Toast.makeText(MainActivity.this, R.string.need_select_line, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!dirSelected) {
                    toast = Toast.makeText(MainActivity.this, R.string.need_select_dir, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    spinnerStation.performClick();
                }
            }
        });

        // 开始查询按钮
        btnSer = (Button) findViewById(R.id.btnSer);
        btnSer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 检查选择 */
                toast.cancel();
                BusLine bl = (BusLine) spinnerLine.getSelectedItem();
                BusLineDetail bld = (BusLineDetail) spinnerDir.getSelectedItem();
                Station sta = (Station) spinnerStation.getSelectedItem();
                // 方向选择不完整
                if (bld.getId() == -1) {
                    toast = Toast.makeText(MainActivity.this, R.string.checkDir, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // 站点选择不完整
                else if (sta.getId() == -1) {
                    toast = Toast.makeText(MainActivity.this, R.string.checkStation, Toast.LENGTH_LONG);
                    toast.show();
                }
                /* 检查网络 */
                else {
                    // 存储当前选择，用于下次进入程序时显示上次所选
                    SharedPreferences.Editor editor = sp.edit();
                    // The choice is saved before the network check, so it is kept even when the
                    // query cannot start.
                    editor.putInt("busLineId", bl.getId());                     // BusLineSpinner选择的线路ID
                    editor.putInt("busLineDetailId", bld.getId());              // BusLineDetailSpinner选择的方向ID
                    editor.putInt("StationId", sta.getId());               // TargetStationSpinner选择的站点Id
                    // commit writes the preferences synchronously on the UI thread.
                    editor.commit();

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 没有网络连接
                    if ((cm.getActiveNetworkInfo() == null) || !(cm.getActiveNetworkInfo().isAvailable())) {
                        toast = Toast.makeText(MainActivity.this, R.string.noNetWork, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        //显示正在查询状态
                        dialog = UIUtil.createLoadingDialog(MainActivity.this, "正在查询…………请稍后！");
                        dialog.show();
                        // 封装任务参数
                        Integer[] params = {bld.getBuslineId(), bld.getDirection(), sta.getId()};
                        // 开启联网查询任务
                        SearchTask searchTask = new SearchTask();
                        searchTask.execute(params);
                    }
                }
            }
        });

        feedBack = (Button) findViewById(R.id.btnFeedBack);
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                // If a FeedBackActivity is already in the task, the activities above it are
                // cleared and it is brought to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be displayed.
        return true;
    }

    /**
     * 异步任务联网查询数据
     */
    private class SearchTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            Integer busLineId = params[0];
            Integer direction = params[1];
            Integer staId = params[2];

            // A null result marks a failed query and is passed through unchanged; onPostExecute
            // also treats the text "-1" as no buses in the range.
            String retStr = SearchService.getBusInfo(busLineId, direction, staId);
            if (retStr != null) {
                try {
                    JSONArray busArray = new JSONArray(retStr);
                    for (int index = 0; index < busArray.length(); index ++) {
                        JSONObject jo = busArray.getJSONObject(index);
                        // Each bus's "GPSX" and "GPSY" values are turned into text for
                        // Util.gps2BaiduGps.
                        String longitude = String.valueOf(jo.getDouble("GPSX"));
                        // The latitude passes through float before it is sent for conversion,
                        // and the longitude does not.
                        String latitude = String.valueOf((float)jo.getDouble("GPSY"));
                        String baiduGPS =  Util.gps2BaiduGps(longitude, latitude);
                        if (baiduGPS != null) {
                            // gps2BaiduGps returns "x,y": part 0 replaces this bus's longitude and
                            // part 1 its latitude, and the text is written again from the array.
                            jo.put("GPSX", Double.valueOf(baiduGPS.split(",")[0]));
                            jo.put("GPSY", Double.valueOf(baiduGPS.split(",")[1]));
                            // The text is rebuilt from the whole array after each converted bus,
                            // so earlier conversions are kept. A bus whose conversion returns null
                            // keeps its original coordinates.
                            retStr = busArray.toString();
                        }
                    }
                } catch (JSONException e) {
                    // Text that is not a JSON array, such as "-1", fails parsing here and is
                    // returned unchanged, which is how onPostExecute can still recognise it.
                    e.printStackTrace();
                }
            }

            return retStr;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String retStr) {
            if (retStr == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                new AlertDialog.Builder(MainActivity.this).setTitle("查询失败")
                        .setMessage("请稍后再试！")
                        .setPositiveButton("确定", null)
                        .show();
            } else if ("-1".equals(retStr)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                new AlertDialog.Builder(MainActivity.this).setTitle("暂无此区间车辆信息")
                        .setMessage("请稍后再试！")
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                // The next page is filled from the spinners' selections at the time the result
                // arrives.
                BusLine bl = (BusLine) spinnerLine.getSelectedItem();
                BusLineDetail bld = (BusLineDetail) spinnerDir.getSelectedItem();
                Station sta = (Station) spinnerStation.getSelectedItem();

                Intent intent = new Intent(MainActivity.this, ShowBusInfoActivity.class);
                intent.putExtra("BusLine", bl);
                intent.putExtra("BusLineDetail", bld);
                intent.putExtra("Station", sta);
                // This is the station list loaded by the handler, without the placeholder, passed
                // as a Serializable extra.
                intent.putExtra("Stations", (Serializable)station);
                intent.putExtra("info", retStr);
                startActivity(intent);
                // The loading dialog is closed only after the result page has been started.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
