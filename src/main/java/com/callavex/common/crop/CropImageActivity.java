/*
 * Lets the user frame a region of an image and saves it as a JPEG. onCreate decodes the source
 * with loadBitmap, downsampled and turned upright, and shows it in a CropView whose frame ratio
 * depends on the pic type. The confirm button runs saveCrop: it maps the frame from view
 * coordinates back to bitmap pixels, scales the result to at most MAX_OUTPUT_WIDTH wide and writes
 * it to the cache directory. If the image cannot be read, the screen shows a toast and closes
 * without a result.
 */
package com.callavex.common.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片。
 * Extras: "url" (a content/file URI string when "flag" is 1, a file path when it is 2; "url2" is
 * read when "url" is missing) and "pic" ("head" gives a square frame, "background" a 16:9 one).
 * 确定 returns RESULT_OK with "cropImagePath", the saved JPEG; 取消 returns no data.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CropImageActivity";
	/** 源图解码时的最大边长 */
	private static final int MAX_SOURCE_SIDE = 1280;
	/** 结果图的最大宽度 */
	private static final int MAX_OUTPUT_WIDTH = 640;

	private CropView cropView;
	/**
	 * Decides the frame ratio and the file name, so each pic type overwrites its own
	 * crop_<pic>.jpg.
	 */
	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image_layout);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (url == null) {
			url = intent.getStringExtra("url2");
		}
		// Without a flag, the url is treated as a file path.
		int flag = intent.getIntExtra("flag", 2);
		pic = intent.getStringExtra("pic");
		if (pic == null) {
			pic = "head";
		}

		Bitmap bitmap = loadBitmap(url, flag);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// ratio is width over height: 16/9 for background, and 1 for head or any other value.
		float ratio = "background".equals(pic) ? 16f / 9f : 1f;
		cropView = new CropView(this, bitmap, ratio);
		((FrameLayout) findViewById(R.id.crop_container)).addView(cropView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		findViewById(R.id.crop_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok) {
			String path = saveCrop();
			// A failed save keeps the screen open so the user can try again; cancel just finishes,
			// leaving the default RESULT_CANCELED.
			if (path == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("cropImagePath", path);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/**
	 * 按flag读图：1为URI，2为文件路径；过大时按2的幂缩小，并按拍照方向转正
	 */
	private Bitmap loadBitmap(String url, int flag) {
		if (url == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixels are allocated yet.
			options.inJustDecodeBounds = true;
			decode(url, flag, options);
			int sample = 1;
			// sample doubles until both sides fit MAX_SOURCE_SIDE. A 4000x3000 image gives
			// 2000x1500 at 2, then 1000x750 at 4, so sample is 4. Non-positive bounds end the loop
			// at once with sample 1.
			while (options.outWidth / sample > MAX_SOURCE_SIDE || options.outHeight / sample > MAX_SOURCE_SIDE) {
				sample *= 2;
			}
			// New options clear inJustDecodeBounds for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = decode(url, flag, options);
			// Rotation is read only from an existing file. A file URI yields its path, but a
			// content URI's path is rarely a real file, and then no rotation is applied.
			String filePath = flag == 1 ? Uri.parse(url).getPath() : url;
			int degree = filePath != null && new File(filePath).exists() ? Utils.readPictureDegree(filePath) : 0;
			if (bitmap != null && degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
			return bitmap;
		} catch (Exception e) {
			MLog.e(TAG, "load " + url, e);
			return null;
		}
	}

	private Bitmap decode(String url, int flag, BitmapFactory.Options options) throws Exception {
		if (flag == 1) {
			// Flag 1 goes through the content resolver, which opens both content and file URIs.
			InputStream is = getContentResolver().openInputStream(Uri.parse(url));
			try {
				return BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}
		}
		return BitmapFactory.decodeFile(url, options);
	}

	/**
	 * 保存框内的图片，返回文件路径；失败返回null
	 */
	private String saveCrop() {
		Bitmap cropped = cropView.getCroppedBitmap();
		if (cropped == null) {
			return null;
		}
		// Example: a 1000x1000 crop becomes 640x640, and a 1280x720 crop becomes 640x360 (integer
		// math, height rounded down).
		if (cropped.getWidth() > MAX_OUTPUT_WIDTH) {
			int height = cropped.getHeight() * MAX_OUTPUT_WIDTH / cropped.getWidth();
			cropped = Bitmap.createScaledBitmap(cropped, MAX_OUTPUT_WIDTH, height, true);
		}
		// Uses the external cache when one is available, otherwise the internal cache.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "crop_" + pic + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90; the same file is overwritten on each save for this pic.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			MLog.e(TAG, "save crop", e);
			return null;
		}
	}

	/**
	 * 显示图片和裁剪框：拖动框内移动，拖动右下角改变大小（保持比例）
	 */
	private static class CropView extends View {

		private final Bitmap bitmap;
		private final float ratio;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** 图片在控件中的位置 */
		private final RectF imageRect = new RectF();
		/** 裁剪框在控件中的位置 */
		private final RectF cropRect = new RectF();
		/**
		 * Side of the square resize handle, 24dp in pixels. It is also the touch tolerance around
		 * the corner, and the smallest frame width is twice this.
		 */
		private final float handleSize;
		private float lastX;
		private float lastY;
		/**
		 * Decided on ACTION_DOWN and kept for the whole gesture.
		 */
		private boolean resizing;

		CropView(Context context, Bitmap bitmap, float ratio) {
			super(context);
			this.bitmap = bitmap;
			this.ratio = ratio;
			handleSize = 24 * context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fit-center: the image is scaled by the smaller factor and centered. A 2000x1000
			// bitmap in a 1000x1600 view scales by 0.5 to 1000x500, with its top at 550.
			float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			float bw = bitmap.getWidth() * scale;
			float bh = bitmap.getHeight() * scale;
			imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			// The frame starts at 90% of the largest ratio-shaped box that fits the image. For
			// that 1000x500 image at ratio 1, cw = min(1000, 500) * 0.9 = 450, centered on the
			// image.
			float cw = Math.min(imageRect.width(), imageRect.height() * ratio) * 0.9f;
			float ch = cw / ratio;
			cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
					imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bitmap, null, imageRect, paint);
			paint.setStyle(Paint.Style.FILL);
			// Four bands darken everything outside the frame while leaving the frame itself clear.
			paint.setColor(0x99000000);
			canvas.drawRect(0, 0, getWidth(), cropRect.top, paint);
			canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, paint);
			canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.WHITE);
			canvas.drawRect(cropRect, paint);
			paint.setStyle(Paint.Style.FILL);
			// A filled square centered on the bottom-right corner marks the resize handle.
			canvas.drawRect(cropRect.right - handleSize / 2, cropRect.bottom - handleSize / 2,
					cropRect.right + handleSize / 2, cropRect.bottom + handleSize / 2, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Resizing starts only when the press lands within handleSize of the bottom-right
				// corner on both axes; a press anywhere else drags the frame.
				resizing = Math.abs(x - cropRect.right) < handleSize && Math.abs(y - cropRect.bottom) < handleSize;
				break;
			case MotionEvent.ACTION_MOVE:
				if (resizing) {
					// The new width is the finger's distance from the left edge, so the top-left
					// corner stays put.
					resize(x - cropRect.left);
				} else {
					move(x - lastX, y - lastY);
				}
				invalidate();
				break;
			default:
				break;
			}
			// Updated on every event, including ACTION_DOWN, so the first move is measured from
			// the press point.
			lastX = x;
			lastY = y;
			// Returning true keeps the following move events coming to this view.
			return true;
		}

		private void move(float dx, float dy) {
			// dx and dy are clamped so the frame stays inside the image: with the frame 10 px from
			// the image's left edge, a move of -30 becomes -10.
			dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
			dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
			cropRect.offset(dx, dy);
		}

		private void resize(float width) {
			// Width is capped by the image's right edge and by the room below the top edge times
			// ratio, then raised to at least twice handleSize. The height follows from ratio, so
			// the frame keeps its shape.
			float maxWidth = Math.min(imageRect.right - cropRect.left, (imageRect.bottom - cropRect.top) * ratio);
			width = Math.max(handleSize * 2, Math.min(maxWidth, width));
			cropRect.right = cropRect.left + width;
			cropRect.bottom = cropRect.top + width / ratio;
		}

		/**
		 * 框内对应的原图部分
		 */
		Bitmap getCroppedBitmap() {
			// Zero width means layout has not happened yet.
			if (imageRect.width() <= 0) {
				return null;
			}
			// One factor serves both axes because the image was scaled uniformly in onSizeChanged.
			float scale = bitmap.getWidth() / imageRect.width();
			int left = Math.max(0, (int) ((cropRect.left - imageRect.left) * scale));
			int top = Math.max(0, (int) ((cropRect.top - imageRect.top) * scale));
			// Width and height are cut back to the bitmap's edges, because truncated float
			// positions could reach a pixel past them.
			int width = Math.min(bitmap.getWidth() - left, (int) (cropRect.width() * scale));
			int height = Math.min(bitmap.getHeight() - top, (int) (cropRect.height() * scale));
			// An empty area gives null, and saveCrop then reports failure.
			if (width <= 0 || height <= 0) {
				return null;
			}
			return Bitmap.createBitmap(bitmap, left, top, width, height);
		}
	}
}
