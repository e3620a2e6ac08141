package com.rockerhieu.emojicon.emoji;

/**
 * Stand-in for the emojicon library's Emojicon (not served by any registry): one emoji, kept as
 * its text.
 */
public class Emojicon {
	private final String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
