/*
 * Writes one Java-serialized object to a file path, replacing its contents, and reads one back,
 * leaving every failure to the caller as an exception.
 */
package com.callavex.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件 / 从文件反序列化
 */
public class SerializeUtils {

	private SerializeUtils() {
	}

	/**
	 * 从文件读出对象
	 */
	public static Object deserialization(String filePath) throws Exception {
		FileInputStream fis = new FileInputStream(filePath);
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(fis);
		} catch (Exception e) {
			fis.close();
			throw e;
		}
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 把对象写入文件，覆盖原内容；obj须可序列化
	 */
	public static void serialization(String filePath, Object obj) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePath));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}
}
