/*
 * Plain static fields shared across the app; the private constructor prevents instances.
 */
package com.callavex.common.app;

/**
 * 设备信息，由MainApplication启动时填写。
 */
public class DeviceInfo {

	/**
	 * 设备标识，作为请求参数device_token；首次启动时生成并保存在config的"UUID"中
	 */
	public static String UUID = "";

	/**
	 * 屏幕宽、高（像素）
	 */
	public static int WIDTH;
	public static int HEIGHT;

	private DeviceInfo() {
	}
}
