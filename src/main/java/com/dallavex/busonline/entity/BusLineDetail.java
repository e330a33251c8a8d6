/*
 * A serializable record of one line direction: its parent line id, display name, first and last
 * departure texts and a direction number. toString returns only the name, so any list or spinner
 * that shows items through toString displays the direction's name.
 */
package com.dallavex.busonline.entity;

import java.io.Serializable;

/**
 * One row of the BusLineDetail table: one direction of a line.
 */
public class BusLineDetail implements Serializable {
	private int id;
	private int buslineId;
	private String lineName;
	private String firstTime;
	private String lastTime;
	/**
	 * Boxed, so it stays null until set and getDirection can return null.
	 */
	private Integer direction;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBuslineId() {
		return buslineId;
	}

	public void setBuslineId(int buslineId) {
		this.buslineId = buslineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public Integer getDirection() {
		return direction;
	}

	/**
	 * The direction arrives as text and is stored as a number; null or non-numeric text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void setDirection(String direction) {
		this.direction = Integer.valueOf(direction);
	}

	public BusLineDetail(int id, int buslineId, String lineName, String firstTime, String lastTime,
			Integer direction) {
		super();
		this.id = id;
		this.buslineId = buslineId;
		this.lineName = lineName;
		this.firstTime = firstTime;
		this.lastTime = lastTime;
		this.direction = direction;
	}

	public BusLineDetail() {
		super();
	}

	@Override
	public String toString() {
		return lineName;
	}
}
