/*
 * Static helpers that convert between radians and degrees and return the length of the vector (x,
 * y), the square root of x² + y².
 */
package com.callavex.video.ui;

/**
 * 几何体运算类
 */
public class Geometry {

	/**
	 * @description 将弧度转换为角度
	 */
	public static double rad2deg(double angle) {
		return angle * 180.0 / Math.PI;
	}

	/**
	 * @description 将角度转换为弧度
	 */
	public static double deg2rad(double angle) {
		return angle * Math.PI / 180.0;
	}

	/**
	 * @description 两点之间的距离
	 */
	public static double dist2(float x, float y) {
		return Math.sqrt(x * x + y * y);
	}

}
