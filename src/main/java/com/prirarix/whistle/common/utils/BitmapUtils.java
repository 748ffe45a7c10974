/*
 * Bitmap helpers: sampled decoding of image files, drawing a resource drawable into a bitmap of
 * fixed size, and cutting one bitmap to another's shape.
 */
package com.prirarix.whistle.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

	/** The image decoded at no less than the given size where it is larger (a power-of-two sample). */
	public static Bitmap decodeFile(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers both targets. For 4000x3000 down
		// to 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500 wide, so 4 is
		// used.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The drawable drawn at the given size. */
	public static Bitmap decodeResource(Resources resources, int id, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The drawable is stretched to width by height, whatever its own aspect.
		Drawable drawable = resources.getDrawable(id);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The image kept only where the mask (of the same size) is opaque. */
	public static Bitmap maskBitmap(Bitmap bitmap, Bitmap mask) {
		// The result takes the image's size. The mask is drawn unscaled at the top left, so a
		// smaller mask clips the image and a larger one is cut off.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The mask is drawn first as the destination; SRC_IN then keeps the image only where that
		// destination has alpha, scaled by it.
		canvas.drawBitmap(mask, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}
}
