/*
 * Sets up the universal image loader singleton once and offers shared display options plus a
 * shortcut for loading a URI into an ImageView. init must run before any display call.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirarix.whistle.R;

public class ImageLoaderUtils {

	/** User heads: the default head while loading, for none and on failure. */
	public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true).build();

	/** Sets up the image loader once, at the application's start; images are kept in memory and on disk. */
	public static void init(Context context) {
		// These defaults apply to every display call made without its own options, such as
		// displayImage below, and cache images both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}

	public static void displayImage(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
