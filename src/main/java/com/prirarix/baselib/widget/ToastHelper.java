/*
 * Shows short toasts through the application context; showRes uses its context only to look up the
 * string.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.widget.Toast;

import com.prirarix.baselib.BaseApplication;

public class ToastHelper {

	public static void show(String text) {
		Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showRes(Context context, int resId) {
		show(context.getString(resId));
	}
}
