/*
 * Holds a LineType with slope k and intercept b. Both start at 0.0, so the getters return 0.0
 * rather than null until set.
 */
package com.dallavex.busonline.util.mathutil.dto;

/**
 * 直线方程y=kx+b的类型和参数，k和b只对Normal类型有意义
 * 
 */
public class LineTypeDto {
	LineType lt;
	Double k = 0.0;
	Double b = 0.0;

	public LineType getLt() {
		return lt;
	}

	public void setLt(LineType lt) {
		this.lt = lt;
	}

	public Double getK() {
		return k;
	}

	public void setK(Double k) {
		this.k = k;
	}

	public Double getB() {
		return b;
	}

	public void setB(Double b) {
		this.b = b;
	}
}
