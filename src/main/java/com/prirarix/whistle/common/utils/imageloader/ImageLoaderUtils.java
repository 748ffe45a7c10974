package com.prirarix.whistle.common.utils.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {

	/** Sets up the image loader once, at the application's start; images are kept in memory and on disk. */
	public static void init(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}
}
