/*
 * Resolves app storage paths and loads cached user pictures. getSDPath prefers mounted external
 * storage and falls back to the internal files directory. isExistsFilePath appends a subpath and
 * creates that directory. getHeadOrBg decodes a picture from the "/callavex" folder and can round
 * it.
 */
package com.callavex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.callavex.common.constants.GloablParams;

import java.io.File;

public class UserUtil {

	private UserUtil() {
	};

	/**
	 * Mutable static counters shared across the whole process.
	 */
	public static int invite = 0;
	public static int attention = 0;
	public static int attentioned = 0;

	public static String getUid() {
		return Utils.getUid();
	}

	public static Bitmap getHeadOrBg(String picName, int radius) {
		Bitmap bitmap = null;
		new RoundPicture();
		File fileHead = new File(UserUtil.isExistsFilePath("/callavex") + "/"
				+ picName);
		// A missing file returns null.
		if (fileHead.exists()) {
			bitmap = getBitmap("/callavex", picName);
			// Radius 0 returns the decoded picture unrounded.
			if (radius != 0) {
				bitmap = RoundPicture.toRoundBitmap(bitmap, radius);
			}
		}
		return bitmap;
	}

	/**
	 * 返回sd卡路径
	 * */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

		} else {
			Log.e("ERROR", "没有内存卡");
		}

		// The fallback needs GloablParams.CONTEXT to be set first.
		return sdDir == null ? GloablParams.CONTEXT.getFilesDir().toString() : sdDir.toString();
	}

	private static Bitmap getBitmap(String path, String picName) {
		Bitmap bit = BitmapFactory.decodeFile(UserUtil.isExistsFilePath(path)
				+ "/" + picName);
		return bit;
	}

	/***
	 * *********判断文件是否存在 设定文件存储路径***********
	 */
	public static String isExistsFilePath(String path) {
		String filePath = UserUtil.getSDPath() + path;
		File file = new File(filePath);
		// The mkdirs result is not checked; the path is returned either way.
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

}
