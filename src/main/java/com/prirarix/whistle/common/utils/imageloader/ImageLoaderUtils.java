package com.prirarix.whistle.common.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

public class ImageLoaderUtils {

	static {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(WhistleApplication.getInstance()));
		}
	}

	/** User heads: the default head while loading, for none and on failure. */
	public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true).build();

	public static void displayImage(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
