/*
 * Unlike the emojicon library, which draws each emoji it knows from its own bundled images, this
 * stub draws every code point in the two ranges as plain text in the device's font, so the emoji
 * look as the system draws them.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

/**
 * Stand-in for the emojicon library's EmojiconHandler (not served by any registry): marks each
 * emoji in a text (code points U+2600-U+27BF and U+1F000-U+1FAFF, with a following U+FE0F) with a
 * DynamicDrawableSpan that draws it at the given size.
 */
public class EmojiconHandler {

	public static void addEmojis(Context context, Spannable text, int emojiSize) {
		int i = 0;
		while (i < text.length()) {
			int codePoint = Character.codePointAt(text, i);
			int length = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				if (i + length < text.length() && text.charAt(i + length) == '\uFE0F') {
					length++;
				}
				if (text.getSpans(i, i + length, EmojiconSpan.class).length == 0) {
					text.setSpan(new EmojiconSpan(text.subSequence(i, i + length).toString(), emojiSize),
							i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i += length;
		}
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x1F000 && codePoint <= 0x1FAFF);
	}

	/** Draws one emoji, size by size pixels. */
	private static class EmojiconSpan extends DynamicDrawableSpan {
		private final String emoji;
		private final int size;

		EmojiconSpan(String emoji, int size) {
			super(ALIGN_BOTTOM);
			this.emoji = emoji;
			this.size = size;
		}

		@Override
		public Drawable getDrawable() {
			Drawable drawable = new Drawable() {
				private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				@Override
				public void draw(Canvas canvas) {
					paint.setTextSize(size * 0.8f);
					canvas.drawText(emoji, getBounds().left, getBounds().bottom - size * 0.2f, paint);
				}

				@Override
				public void setAlpha(int alpha) {
					paint.setAlpha(alpha);
				}

				@Override
				public void setColorFilter(ColorFilter colorFilter) {
					paint.setColorFilter(colorFilter);
				}

				@Override
				public int getOpacity() {
					return PixelFormat.TRANSLUCENT;
				}
			};
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}
	}
}
