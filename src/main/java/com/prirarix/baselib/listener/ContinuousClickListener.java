/*
 * Click listener that drops repeated clicks: a click within the interval, 500 ms by default, after
 * the last accepted click is ignored.
 */
package com.prirarix.baselib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within the interval after the last one it took.
 */
public abstract class ContinuousClickListener implements View.OnClickListener {

	private final long interval;
	/**
	 * -1 means no click has been taken yet, so the first click always passes.
	 */
	private long lastClick = -1;

	public ContinuousClickListener() {
		this(500);
	}

	public ContinuousClickListener(long interval) {
		this.interval = interval;
	}

	@Override
	public void onClick(View v) {
		// The gap is measured from the last accepted click only: with a 500 ms interval, clicks at
		// 1000, 1300 and 1600 ms pass, drop and pass, because 1600 is counted from 1000.
		long now = SystemClock.elapsedRealtime();
		if (lastClick >= 0 && now - lastClick < interval) {
			return;
		}
		lastClick = now;
		onContinuousClick(v);
	}

	public abstract void onContinuousClick(View v);
}
