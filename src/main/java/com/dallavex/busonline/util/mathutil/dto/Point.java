/*
 * A mutable coordinate pair; the no-argument constructor leaves both at 0.0, and the setters
 * change them in place.
 */
package com.dallavex.busonline.util.mathutil.dto;

/**
 * 平面上的点：x为经度，y为纬度
 * 
 */
public class Point {
	double x = 0.0;
	double y = 0.0;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
