/*
 * Forwards to ToastHelper.showRes, so the toast is short and shown through the application
 * context.
 */
package com.prirarix.baselib.widget;

import android.content.Context;

public class ToastUtils {

	public static void show(Context context, int resId) {
		ToastHelper.showRes(context, resId);
	}
}
