/*
 * Builds toasts without showing them, so the caller must call show(); makeText uses the
 * application context and so works without an activity.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.widget.Toast;

import com.prirarix.baselib.BaseApplication;

public class AppToast {

	public static Toast makeText(CharSequence text, int duration) {
		return Toast.makeText(BaseApplication.getContext(), text, duration);
	}

	public static Toast makeTextRes(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
