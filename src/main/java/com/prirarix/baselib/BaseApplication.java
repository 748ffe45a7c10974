/*
 * Application subclass that keeps itself in a static field so that code without a Context can
 * reach it; the field is null before onCreate.
 */
package com.prirarix.baselib;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

	private static BaseApplication context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
