/*
 * Orders sort models by their first-letter key, with "#" after every letter, and by the full
 * pinyin of the name when keys are equal; both keys must be non-null or compare throws.
 */
package com.callavex.common.util.manager.sortListView;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后；首字母相同按名称的拼音排序
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		// Equal keys skip to the pinyin tie-break: e.g. "#" against "#" compares the names' pinyin
		// rather than returning early.
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
