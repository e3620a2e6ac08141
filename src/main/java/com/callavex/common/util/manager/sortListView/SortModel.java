/*
 * Holds one sortable entry: its display name and the first-letter key that PinyinComparator and
 * SortAdapter group and order by.
 */
package com.callavex.common.util.manager.sortListView;

/**
 * 排序列表的一项：名称及其拼音首字母（A-Z，其他为#）
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
