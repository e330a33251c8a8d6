package com.dallavex.busonline.util.mathutil.dto;

/**
 * 点和两个线的位置关系
 * 
 */
public enum PointInLinePosition {
	/**
	 * 点在线段范围内
	 */
	In,
	/**
	 * 点在线段范围之外
	 */
	Out
}
