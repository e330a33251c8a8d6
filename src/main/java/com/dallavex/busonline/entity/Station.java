/*
 * A serializable stop with id, name, coordinates and its place in the line direction. toString
 * gives the name for display. equals compares ids only, so two Station objects built from
 * different queries with the same id count as equal.
 */
package com.dallavex.busonline.entity;

import java.io.Serializable;

/**
 * One stop of a line direction: a row of station joined with its linestation SEQUENCE.
 */
public class Station implements Serializable {
	private int id;
	private String stationName;
	private double longitude;
	private double latitude;
	private int sequence;

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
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

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Station(int id, String stationName, double longitude, double latitude, int sequence) {
		super();
		this.id = id;
		this.stationName = stationName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.sequence = sequence;
	}

	public Station() {
		super();
	}

	@Override
	public String toString() {
		return stationName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Station) {
			Station s = (Station) o;
			// Names, coordinates and sequence are ignored here, so the same stop with a different
			// sequence still matches.
			result = this.id == s.id;
		}
		return result;
	}
}
