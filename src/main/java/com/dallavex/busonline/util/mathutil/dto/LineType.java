package com.dallavex.busonline.util.mathutil.dto;

/**
 * 线的类型
 * 
 */
public enum LineType {
	/**
	 * 无效點
	 */
	Point,
	/**
	 * 水平丶垂直线
	 */
	Horizontal,
	/**
	 * Shares the horizontal/vertical description placed above Horizontal.
	 */
	Vertocal,
	/**
	 * 正常线
	 */
	Normal	
}
