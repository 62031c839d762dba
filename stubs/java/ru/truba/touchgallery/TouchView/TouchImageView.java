// Small replacement for TouchGallery's TouchImageView: an ImageView that keeps the bitmap it shows.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Keeps the bitmap of each BitmapDrawable it is given, or null for any other drawable. It has no
 * touch handling of its own.
 */
public class TouchImageView extends ImageView {
	public Bitmap showBitmap;

	public TouchImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		showBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public Bitmap getImageBitmap() {
		return showBitmap;
	}
}
