/*
 * Keeps one lazily built map from four-digit code strings to Chinese province names, filled once
 * by the private constructor. It also maps free text back to a code by substring search over that
 * map.
 */
package com.callavex.common.util.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProvincesManager {
	private String provinceID;
	private HashMap<String, String> provincesName = new HashMap<String, String>();
	/**
	 * Holder-class idiom: the JVM builds the single instance the first time getInstance runs,
	 * once, under class-initialization locking.
	 */
	private static class singletonHolder {
		private static ProvincesManager instance = new ProvincesManager();
	}

	private ProvincesManager() {
		init();
	};

	public static ProvincesManager getInstance() {
		return singletonHolder.instance;
	}

	/**
	 * Returns the live map, not a copy, so a caller's put or remove changes what
	 * checkoutProvinceID searches.
	 */
	public HashMap<String, String> getProvincesName() {
		return provincesName;
	}

	private void init() {
		provincesName.put("0000", "全国");
		provincesName.put("0100", "北京");
		provincesName.put("0200", "上海");
		provincesName.put("0300", "天津");
		provincesName.put("0400", "重庆");
		provincesName.put("0500", "香港");
		provincesName.put("0600", "澳门");
		provincesName.put("0700", "台湾");
		provincesName.put("0800", "河北");
		provincesName.put("0900", "山西");
		provincesName.put("1000", "辽宁");
		provincesName.put("1100", "吉林");
		provincesName.put("1200", "黑龙江");
		provincesName.put("1300", "江苏");
		provincesName.put("1400", "浙江");
		provincesName.put("1500", "安徽");
		provincesName.put("1600", "福建");
		provincesName.put("1700", "江西");
		provincesName.put("1800", "山东");
		provincesName.put("1900", "河南");
		provincesName.put("2000", "湖北");
		provincesName.put("2100", "湖南");
		provincesName.put("2200", "广东");
		provincesName.put("2300", "海南");
		provincesName.put("2400", "四川");
		provincesName.put("2500", "贵州");
		provincesName.put("2600", "云南");
		provincesName.put("2700", "陕西");
		provincesName.put("2800", "甘肃");
		provincesName.put("2900", "青海");
		provincesName.put("3000", "内蒙古");
		provincesName.put("3100", "宁夏");
		provincesName.put("3200", "广西");
		provincesName.put("3300", "西藏");
		provincesName.put("3400", "新疆");
	}
	
	/**
	 * 根据查询到的城市名称查jsonID
	 * 
	 * @return 城市ID
	 */
	public String checkoutProvinceID(String provinceName) {
		// Returns the first key whose name occurs anywhere in provinceName, e.g. "广东省深圳市" contains
		// "广东" and yields "2200". Keys are visited in HashMap order, which is unspecified, so when
		// the text holds several names the winner is not fixed. A null provinceName throws
		// NullPointerException at contains.
		Set<String> keySet = provincesName.keySet();
		Iterator<String> iteratorName = keySet.iterator();
		Iterator it = keySet.iterator();
		while (iteratorName.hasNext()) {
			String id = iteratorName.next();
			if (provinceName.contains(provincesName.get(id))) {
				provinceID = id;
				return provinceID;
			}
		}
		// No name matched; "0000" is the key stored with "全国".
		return "0000";
	}
}
