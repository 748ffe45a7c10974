/*
 * Debounces typing: each edit cancels the pending callback and posts it again, so the listener
 * hears the text only after TIME_OUT ms without edits.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText that tells its listener the text once typing has paused for TIME_OUT ms. */
public class AnanEditText extends EditText {
	public static final long TIME_OUT = 500;

	public interface OnTimeOutListener {
		/** Typing paused with this text. */
		void onTimeOut(String text);

		/** The text changed again, so the pause starts over. */
		void onTimeOutReset();
	}

	private OnTimeOutListener timeOutListener;

	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			if (timeOutListener != null) {
				// Reads the text when the timer fires, so the result includes every edit made up
				// to the pause.
				timeOutListener.onTimeOut(getText().toString());
			}
		}
	};

	public AnanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				removeCallbacks(timeOut);
				if (timeOutListener != null) {
					timeOutListener.onTimeOutReset();
					// Edits at 0, 200 and 400 ms give three resets and one onTimeOut at 900 ms.
					// Nothing is posted while no listener is set.
					postDelayed(timeOut, TIME_OUT);
				}
			}
		});
	}

	public void setOnTimeOutListener(OnTimeOutListener listener) {
		timeOutListener = listener;
	}
}
