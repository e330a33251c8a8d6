/*
 * Feeds a ListView one row per station, styled by whether busMap holds a bus under the station's
 * id and whether the station is the target. getView reads busMap on each call, so updateStatus
 * only swaps the map in; rows change the next time getView runs.
 */
package com.dallavex.busonline.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavex.busonline.R;
import com.dallavex.busonline.entity.BusInfo;
import com.dallavex.busonline.entity.Station;

import java.util.List;
import java.util.Map;

public class MyStationListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so all instances share it; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	private List<Station> stations;
	/**
	 * Keyed by station id; must not be null, as getView calls containsKey on it.
	 */
	private Map<Integer, BusInfo> busMap = null;

	private Integer targetStation;

	public MyStationListAdapter(Activity activity, List<Station> stations,
			Map<Integer, BusInfo> busMap, Integer targetStation) {
		this.activity = activity;
		this.stations = stations;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.busMap = busMap;
		this.targetStation = targetStation;
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as is, so every branch below must set all four views.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_raw, null);
		}

		TextView stationName = (TextView) vi.findViewById(R.id.stationName);
		TextView carNum = (TextView) vi.findViewById(R.id.carNum);
		ImageView busStatus = (ImageView) vi
				.findViewById(R.id.image_bus_status);
		RelativeLayout rl = (RelativeLayout) vi.findViewById(R.id.layoutbk);

		Station s = stations.get(position);

		// Bus here: hover background and plate, with the station icon at the target and the car
		// icon elsewhere. No bus: select background and overlay icon at the target, plain ones
		// elsewhere.
		if (busMap.containsKey(s.getId())) {
			BusInfo bi = busMap.get(s.getId());
			rl.setBackgroundResource(R.drawable.gradient_bg_hover);
			stationName.setText(s.getStationName());
			if (s.getId().equals(targetStation)){
				busStatus.setImageResource(R.drawable.ic_station);
			}else {
				busStatus.setImageResource(R.drawable.ic_car_target);
			}
			carNum.setText(bi.getCarNum());
		} else {
			if (s.getId().equals(targetStation)) {
				rl.setBackgroundResource(R.drawable.gradient_bg_select);
				stationName.setText(s.getStationName());
				busStatus.setImageResource(R.drawable.ic_overly_station);
				// Clearing is needed because a recycled row may still show a plate.
				carNum.setText("");
			} else {
				rl.setBackgroundResource(R.drawable.gradient_bg);
				stationName.setText(s.getStationName());
				busStatus.setImageResource(R.drawable.icon_gcoding);
				carNum.setText("");
			}
		}
		return vi;
	}

	public void updateStatus(Map<Integer, BusInfo> busMap) {
		this.busMap = busMap;
	}

}
