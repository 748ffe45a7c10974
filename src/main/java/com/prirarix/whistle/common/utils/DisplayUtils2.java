/*
 * The same dp-to-pixel conversion as DisplayUtils, with the context argument first.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

public class DisplayUtils2 {

	public static int dp2px(Context context, float dp) {
		return DisplayUtils.dp2px(dp, context);
	}
}
