/*
 * While shown, draws a translucent theme-coloured half disc rising from the bottom edge; toggle()
 * flips the state, redraws the view and reports the new state.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prirarix.whistle.R;

/**
 * A ripple that {@link #toggle()} shows or hides; the listener hears each change.
 */
public class RippleView extends View {

	public interface OnRippleListener {
		void onStateChanged(boolean show);
	}

	public OnRippleListener rippleListener;
	private boolean show;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.app_theme_color));
		// Set after setColor, because setColor also sets the alpha from the colour.
		paint.setAlpha(0x33);
	}

	public void toggle() {
		show = !show;
		invalidate();
		if (rippleListener != null) {
			rippleListener.onStateChanged(show);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (show) {
			// Centred on the bottom edge with a radius of half the longer side, so only the upper
			// half shows: a 200×100 view gets a circle of radius 100 around (100, 100).
			canvas.drawCircle(getWidth() / 2f, getHeight(), Math.max(getWidth(), getHeight()) / 2f, paint);
		}
	}
}
