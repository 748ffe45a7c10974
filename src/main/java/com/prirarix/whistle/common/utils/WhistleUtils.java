package com.prirarix.whistle.common.utils;

import android.os.Environment;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.File;
import java.net.URLDecoder;

public class WhistleUtils {

	/** Where downloaded files go; made when missing. */
	public static String getDownloadDir() {
		File dir = WhistleApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The last path segment of a URL or path, without query, decoded. */
	public static String getFileName(String url) {
		String path = url.replaceFirst("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}
}
