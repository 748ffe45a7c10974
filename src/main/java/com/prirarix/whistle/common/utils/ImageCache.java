/*
 * Reads an image's bytes straight out of the universal image loader's disk cache, so a picture
 * already downloaded can be reused without fetching it again; get is the only way to make one.
 */
package com.prirarix.whistle.common.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of an image that the image loader already holds in its disk cache.
 */
public class ImageCache {

	public final byte[] data;

	private ImageCache(byte[] data) {
		this.data = data;
	}

	/** @return the cached image of this URL, or null when it is not cached */
	public static ImageCache get(String url) {
		// The URL is looked up by the loader's own disk-cache key, and null means the cache holds
		// no file for it.
		File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		if (file == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try-with-resources closes the file even when the copy fails, and a read error gives
		// null, the same as an uncached image.
		try (InputStream in = new FileInputStream(file)) {
			IoUtils.copyStream(in, out, null);
		} catch (IOException e) {
			return null;
		}
		return new ImageCache(out.toByteArray());
	}
}
