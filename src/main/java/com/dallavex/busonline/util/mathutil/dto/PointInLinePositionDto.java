/*
 * Carries a position, foot point and distance like LineFootPoint but with no preceding index; its
 * only constructor requires all three values, and the setters allow later changes.
 */
package com.dallavex.busonline.util.mathutil.dto;

/**
 * 点在线上面的位置返回数据
 * 
 */
public class PointInLinePositionDto {
	PointInLinePosition position;
	Point footpoint;
	double dist;
	
	public PointInLinePosition getPosition() {
		return position;
	}

	public void setPosition(PointInLinePosition position) {
		this.position = position;
	}

	public Point getFootpoint() {
		return footpoint;
	}

	public void setFootpoint(Point footpoint) {
		this.footpoint = footpoint;
	}

	public double getDist() {
		return dist;
	}

	public void setDist(double dist) {
		this.dist = dist;
	}

	/**
	 * No null check is made, so position or footpoint can be stored as null.
	 */
	public PointInLinePositionDto(PointInLinePosition position, Point footpoint, double dist) {
		super();
		this.position = position;
		this.footpoint = footpoint;
		this.dist = dist;
	}

}
