/*
 * Adds up the bytes of a file, or recursively of a folder, and renders the total in B, KB, MB or
 * GB with two decimals.
 */
package com.callavex.common.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小工具类
 */
public class FileSizeUtil {

	private FileSizeUtil() {
	}

	/**
	 * 文件或文件夹（含所有子文件）的大小，自动换算为B、KB、MB、GB
	 *
	 * @return 如"1.25MB"；路径不存在时为"0B"
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a folder that cannot be read, which then counts as 0 bytes
		// instead of failing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		// For example 1536 bytes gives 1536 / 1024.0 = 1.5, printed as 1.50KB; below 1024 the raw
		// count is printed without decimals.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
