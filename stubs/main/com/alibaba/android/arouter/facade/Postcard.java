// Stand-in for Alibaba ARouter's Postcard: a path with the extras that go with it.
package com.alibaba.android.arouter.facade;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {

	private final String path;
	private final Bundle extras = new Bundle();

	public Postcard(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Bundle getExtras() {
		return extras;
	}

	public Postcard withLong(String key, long value) {
		extras.putLong(key, value);
		return this;
	}

	public Postcard withString(String key, String value) {
		extras.putString(key, value);
		return this;
	}

	/** Starts the activity of the path, or returns a new instance of its fragment. */
	public Object navigation() {
		return ARouter.getInstance().navigation(this);
	}
}
