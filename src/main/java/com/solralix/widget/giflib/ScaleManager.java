package com.solralix.widget.giflib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a bitmap into a rect over a background colour. Modes: 1 stretch, 2 fill (crop),
 * 3 fit inside, otherwise natural size; all but 1 are centred.
 */
public class ScaleManager {
	private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void drawImage(Canvas canvas, Bitmap bitmap, Rect dst, int mode, int bgColor) {
		// A 200x100 bitmap in a 100x100 rect gives sx 0.5 and sy 1. Mode 2 uses 1 and crops to 100
		// wide; mode 3 uses 0.5 and gives 100x50.
		float sx = (float) dst.width() / bitmap.getWidth(), sy = (float) dst.height() / bitmap.getHeight();
		if (mode != 1) {
			sx = sy = mode == 2 ? Math.max(sx, sy) : mode == 3 ? Math.min(sx, sy) : 1;
		}
		float w = bitmap.getWidth() * sx, h = bitmap.getHeight() * sy;
		RectF r = new RectF(dst.exactCenterX() - w / 2, dst.exactCenterY() - h / 2, dst.exactCenterX() + w / 2, dst.exactCenterY() + h / 2);
		canvas.save();
		// The clip keeps both the background and any cropped overflow inside dst.
		canvas.clipRect(dst);
		canvas.drawColor(bgColor);
		canvas.drawBitmap(bitmap, null, r, PAINT);
		canvas.restore();
	}
}
