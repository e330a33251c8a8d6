/*
 * A plain serializable holder for one bus: numeric id, plate text, the id of the station it stands
 * at, and its longitude and latitude. Being Serializable lets it travel as an Intent extra.
 */
package com.dallavex.busonline.entity;

import java.io.Serializable;

/**
 * One bus of the bus-position reply: its id, plate, station and position.
 */
public class BusInfo implements Serializable {
	private int id;
	private String carNum;
	/**
	 * An id of the station table, matched against Station ids.
	 */
	private int stationId;
	private double longitude;
	private double latitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
