/*
 * Builds a white, clickable overlay with a centred column holding a progress bar, an image, a text
 * and a reload button. setStatus decides which of them show, and the reload button forwards clicks
 * to the one listener. LoadingListener and LoadingViewListener adapt OnReloadListener for callers
 * that want only a refresh or a retry callback.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.whistle.R;

/**
 * Covers a screen's content while it loads, when loading failed (with a reload button) and when
 * there is nothing to show. Status: 0 hidden, 1 loading, 2 error, 3 empty.
 */
public class WhistleLoadingView extends FrameLayout {

	/** What the reload button calls; the other listener types below are its kinds. */
	public interface OnReloadListener {
		void onReloadClick(View view);

		void onReload();
	}

	/**
	 * Only onReload is filled in, and it forwards to onRefresh; the reload button calls
	 * onReloadClick, which subclasses must still implement.
	 */
	public abstract static class LoadingListener implements OnReloadListener {
		@Override
		public void onReload() {
			onRefresh();
		}

		public abstract void onRefresh();
	}

	public abstract static class LoadingViewListener implements OnReloadListener {
		@Override
		public void onReloadClick(View view) {
			// A click runs onViewClick first, then onRetry.
			onViewClick(view);
			onRetry();
		}

		@Override
		public void onReload() {
			onRetry();
		}

		public abstract void onViewClick(View view);

		public abstract void onRetry();
	}

	private final ProgressBar progressBar;
	private final ImageView imageView;
	private final TextView textView;
	private final Button reloadButton;
	private OnReloadListener listener;
	private CharSequence emptyText;
	private int emptyImage;

	public WhistleLoadingView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// Clickable, so touches on the overlay do not reach the content under it.
		setClickable(true);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		progressBar = new ProgressBar(context);
		imageView = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		reloadButton = new Button(context);
		reloadButton.setText(R.string.reload);
		reloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReloadClick(v);
				}
			}
		});
		box.addView(progressBar);
		box.addView(imageView);
		box.addView(textView);
		box.addView(reloadButton);
		addView(box, new LayoutParams(-2, -2, Gravity.CENTER));
		// Starts in status 0, so the overlay is hidden.
		setStatus(0);
	}

	public void setListener(OnReloadListener listener) {
		this.listener = listener;
	}

	public void setStatus(int status) {
		setVisibility(status == 0 ? GONE : VISIBLE);
		progressBar.setVisibility(status == 1 ? VISIBLE : GONE);
		// The image shows only in the empty state, and only after setEmptyImage has given a
		// non-zero resource.
		imageView.setVisibility(status == 3 && emptyImage != 0 ? VISIBLE : GONE);
		reloadButton.setVisibility(status == 2 ? VISIBLE : GONE);
		// Loading shows the loading string and empty shows emptyText, which is null until
		// setEmptyText runs; the error and hidden states keep the current text.
		textView.setText(status == 1 ? getContext().getText(R.string.loading) : status == 3 ? emptyText : textView.getText());
	}

	public void showError(CharSequence message) {
		// Set before setStatus(2), because the error state keeps whatever text is showing.
		textView.setText(message);
		setStatus(2);
	}

	public void showEmpty() {
		setStatus(3);
	}

	public void setEmptyText(int resId) {
		emptyText = getContext().getText(resId);
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
		imageView.setImageResource(resId);
	}
}
