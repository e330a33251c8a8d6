/*
 * Serializable holder for one bus line's id, name, running time and interval text, filled row by
 * row by the database reader.
 */
package com.dallavex.busonline.entity;

import java.io.Serializable;

public class BusLine implements Serializable {
	private String lineName;
	private int id;
	private String runTime;
	private String intervalTime;

	public String getLineName() {
		return lineName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(String intervalTime) {
		this.intervalTime = intervalTime;
	}

	public BusLine(int id, String lineName, String runTime, String intervalTime) {
		super();
		this.id = id;
		this.lineName = lineName;
		this.runTime = runTime;
		this.intervalTime = intervalTime;
	}

	public BusLine() {
		super();
	}

	@Override
	public String toString() {
		// Gives only the line name, so anything that prints a BusLine shows just its name.
		return lineName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof BusLine) {
			BusLine b = (BusLine) o;
			result = this.id == b.id;
		}
		return result;
	}
}
