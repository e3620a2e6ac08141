/*
 * Gives the add-friend screen one shared instance of the sortListView pinyin converter; the
 * private constructor keeps outside code from making more.
 */
package com.callavex.common.addfriend;

/**
 * 汉字转拼音，供好友搜索使用；转换规则与省份排序共用。
 */
public class CharacterParser extends com.callavex.common.util.manager.sortListView.CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
	}
}
