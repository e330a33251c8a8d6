/*
 * Mutable result of relating a point to a line: foot point, distance, In or Out position and
 * preceding point index, with the fields also reachable directly from package code.
 */
package com.dallavex.busonline.util.mathutil.dto;

/**
 * 点和线的位置关系
 * 
 */
public class LineFootPoint {
	
	/**
	 * 垂足
	 */
	Point FootPoint = new Point();
	/**
	 * 距离
	 */
	double Dist = 0.0;
	/**
	 * 位置关系
	 */
	PointInLinePosition pos = PointInLinePosition.In;
	/**
	 * 点在线的中的前点位置
	 */
	int PrePointIndex = 0;
	
	/**
	 * Keeps the defaults: a new Point, distance 0.0, position In and index 0.
	 */
	public LineFootPoint(){};
	
	/**
	 * Keeps the footPoint reference rather than a copy.
	 */
	public LineFootPoint(Point footPoint, double dist, PointInLinePosition pos,int prePointIndex) {
		super();
		FootPoint = footPoint;
		Dist = dist;
		this.pos = pos;
		this.PrePointIndex = prePointIndex;
	}
	public Point getFootPoint() {
		return FootPoint;
	}
	public void setFootPoint(Point footPoint) {
		FootPoint = footPoint;
	}
	public double getDist() {
		return Dist;
	}
	public void setDist(double dist) {
		Dist = dist;
	}
	public PointInLinePosition getPos() {
		return pos;
	}
	public void setPos(PointInLinePosition pos) {
		this.pos = pos;
	}
	public int getPrePointIndex() {
		return PrePointIndex;
	}
	public void setPrePointIndex(int prePointIndex) {
		PrePointIndex = prePointIndex;
	}
	
}
