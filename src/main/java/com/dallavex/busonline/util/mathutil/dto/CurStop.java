/*
 * Mutable holder for an index, a percent and an in-line flag; the empty constructor leaves them 0,
 * 0 and false, and package-visible fields let same-package code skip the setters.
 */
package com.dallavex.busonline.util.mathutil.dto;

/**
 * 车辆位置比较类
 * 
 */
public class CurStop {
	
	/**
	 * 序列索引
	 */
	int Index =0;
	/**
	 * 位置比例
	 */
	int Percent = 0;
	/**
	 * 是否线上
	 */
	boolean bInLine = false;
	
	public  CurStop (){};
	/**
	 * Copies the values as given, with no range checks.
	 */
	public CurStop(int index,int percent,boolean bInLine){
		Index = index;
		Percent = percent;
		this.bInLine = bInLine;
	}
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		Index = index;
	}
	public int getPercent() {
		return Percent;
	}
	public void setPercent(int percent) {
		Percent = percent;
	}
	public boolean isbInLine() {
		return bInLine;
	}
	public void setbInLine(boolean bInLine) {
		this.bInLine = bInLine;
	}
	
}
