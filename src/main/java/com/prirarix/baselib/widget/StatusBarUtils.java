/*
 * Tints the status bar with an opaque, darkened colour.
 */
package com.prirarix.baselib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtils {

	/** Colours the status bar with color, darkened by alpha (0 keeps the colour, 255 is black). */
	public static void setColor(Activity activity, int color, int alpha) {
		// keep scales each channel: alpha 51 gives keep 0.8, so a red channel of 200 becomes 160.
		float keep = 1 - alpha / 255f;
		// setStatusBarColor has no effect unless the window draws the system bar backgrounds.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * keep),
				(int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
	}
}
