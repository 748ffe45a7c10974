/*
 * Starts the image viewer screen, passing the image addresses and the starting index as intent
 * extras under the viewer's own keys, which it reads back when it opens.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.module.chat.view.ImageBrowseActivity;

import java.util.ArrayList;

public class ImageBrowseUtils {

	/** Opens the image viewer on the images, at the one with the index. */
	public static void show(Context context, ArrayList<String> images, View from, int index) {
		Intent intent = new Intent(context, ImageBrowseActivity.class);
		intent.putStringArrayListExtra(ImageBrowseActivity.EXTRA_IMAGES, images);
		intent.putExtra(ImageBrowseActivity.EXTRA_INDEX, index);
		context.startActivity(intent);
	}
}
