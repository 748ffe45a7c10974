/*
 * Loads a bitmap on a new background thread for each call and hands it to a Glide target on the
 * main thread.
 */
package com.prirarix.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images off the main thread.
 */
public class ImageLoader2 {

	/** Reads the image at the URL (or local path); the target gets the bitmap on the main thread, nothing when it can't be read. */
	public static void loadBitmap(Context context, final String url, final SimpleTarget<Bitmap> target) {
		// Bound to the main looper, so the bitmap is delivered on the main thread whichever thread
		// calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Only http and https URLs are fetched over the network; anything else is read
					// as a file path.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						// try-with-resources closes the stream even when decoding throws.
						try (InputStream in = new URL(url).openStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
					} else {
						bitmap = BitmapFactory.decodeFile(url);
					}
				} catch (Exception e) {
					// A failure is only logged; the bitmap stays null and the target is never
					// called.
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				if (result != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							target.onResourceReady(result, null);
						}
					});
				}
			}
		}).start();
	}
}
