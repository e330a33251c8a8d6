/*
 * Runs one coordinate conversion with sample values and discards the result.
 */
package com.dallavex.busonline.util;

public class Test {
	
	public static void main(String[] args) {
		String longitude = "114.21892734521";
		String latitude = "29.575429778924"; 
		
		Util.gps2BaiduGps(longitude, latitude);
	}

}
