/*
 * Stateless string helpers apart from one shared Random; the escape decoder and the replacer each
 * walk the input once, left to right, appending to a StringBuilder.
 */
package com.callavex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	private StringUtils() {
	}

	/**
	 * 版本号转为可比较的数：前四段各占四位，缺的段为0，如"2.1.10"为2000100100000。
	 * 非数字的段抛出NumberFormatException
	 */
	public static long versionNumber(String version) {
		String[] parts = version.split("\\.");
		long number = 0;
		for (int i = 0; i < 4; i++) {
			// Each part gets four decimal digits, so a part of 10000 or more spills into the one
			// before it ("1.10000" equals "2"), and parts after the fourth are ignored.
			number = number * 10000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return number;
	}

	/**
	 * null、空白串以及JSON的"null"都算空
	 */
	public static boolean isNull(String str) {
		// Whitespace is trimmed first, so " NULL " also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 对象为null或其字符串形式为空
	 */
	public static boolean isObjNull(Object obj) {
		return obj == null || isNull(obj.toString());
	}

	/**
	 * null转为空串，便于拼接
	 */
	public static String isNull2(String str) {
		return str == null ? "" : str;
	}

	/**
	 * null或只含空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按UTF-8读完整个流并关闭它
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			is.close();
		}
		// Decoding waits until every byte is read, so a multi-byte UTF-8 character split across
		// two 1024-byte reads stays intact.
		return new String(bos.toByteArray(), "UTF-8");
	}

	/**
	 * 把形如\\uXXXX的转义序列还原为字符，其余内容不变；null原样返回
	 */
	public static String unicodeToUtf8(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 1 < str.length() && str.charAt(i + 1) == 'u'
					&& isHex(str, i + 2, i + 6)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start, int end) {
		// Covers an escape cut off by the end of the string.
		if (end > str.length()) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 由字母和数字组成的随机串
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 letters and digits; a negative length
			// fails in the StringBuilder constructor.
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 同时替换多组字符串：每个位置取最先匹配的一组，替换后的文字不再参与本轮匹配。
	 * repeat为true时对结果再做替换，直到不再变化或timeToLive用完；null的替换值按空串处理。
	 */
	public static String replaceEach(String text, String[] searchList, String[] replacementList,
			boolean repeat, int timeToLive) {
		if (text == null || text.length() == 0 || searchList == null || replacementList == null
				|| searchList.length != replacementList.length) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int found = -1;
			// The first entry in list order that matches wins, so with search {"a","ab"} the text
			// "ab" matches "a"; null and empty patterns are skipped because an empty match would
			// not advance i.
			for (int k = 0; k < searchList.length; k++) {
				String s = searchList[k];
				if (s != null && s.length() > 0 && text.startsWith(s, i)) {
					found = k;
					break;
				}
			}
			if (found >= 0) {
				sb.append(isNull2(replacementList[found]));
				i += searchList[found].length();
			} else {
				sb.append(text.charAt(i));
				i++;
			}
		}
		String result = sb.toString();
		// Example: text "ab", search {"a","b"}, replacements {"b","c"}: one pass gives "bc"; with
		// repeat the next gives "cc", and a third changes nothing and returns; timeToLive caps the
		// passes when replacements cycle.
		if (repeat && timeToLive > 0 && !result.equals(text)) {
			return replaceEach(result, searchList, replacementList, true, timeToLive - 1);
		}
		return result;
	}
}
