/*
 * Clips a bitmap into a new ARGB_8888 bitmap shaped as a circle or rounded rectangle by painting
 * an opaque rounded-rectangle mask, then drawing the source through it with SRC_IN; the input
 * bitmap is left untouched.
 */
package com.callavex.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角/圆形图片
 */
public class RoundPicture {

	/**
	 * 把图片裁成圆角。radius是边长的除数：圆角半径为短边的1/radius，
	 * 2（及以下）先取居中的正方形再画成圆形，4为圆角矩形。null或无效的图片原样返回。
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Rect src;
		if (radius <= 2) {
			int side = Math.min(width, height);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			src = new Rect(left, top, left + side, top + side);
			width = side;
			height = side;
		} else {
			src = new Rect(0, 0, width, height);
		}
		// Math.max keeps the divisor at least 2, so a radius of 0 or less gives a circle instead
		// of dividing by zero; a 200x100 image with radius 2 becomes the 100x100 square from x=50
		// with roundPx 50, while radius 4 keeps 200x100 with corners of 25.
		float roundPx = Math.min(width, height) / (float) Math.max(radius, 2);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(dst), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
