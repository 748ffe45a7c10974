/*
 * Lays its parts over each other in one FrameLayout. The title is centred on the whole bar, the
 * side views are pinned to start and end by gravity, and the divider sits on the bottom edge. Side
 * views are optional, and the static helpers build icon views for them.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.prirarix.whistle.R;

/**
 * Title bar: a left view, a centred title, a right view and a divider line at the bottom.
 */
public class IphoneTitleBar extends FrameLayout {

	private final TextView titleView;
	private final View divider;

	public IphoneTitleBar(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// Keeps the bar this tall even when empty, because the side views only match its height.
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(getResources().getColor(R.color.text_title));
		titleView.setSingleLine(true);
		addView(titleView, new LayoutParams(-2, -2, Gravity.CENTER));
		divider = new View(context);
		divider.setBackgroundColor(getResources().getColor(R.color.divider));
		// The divider spans the full width, is one pixel high and sits on the bottom edge.
		addView(divider, new LayoutParams(-1, 1, Gravity.BOTTOM));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setLeftView(View view) {
		if (view != null) {
			// Full height, so the side view covers the bar vertically. Each call adds another view
			// instead of replacing the old one, and null adds nothing.
			addView(view, new LayoutParams(-2, -1, Gravity.START | Gravity.CENTER_VERTICAL));
		}
	}

	public void setRightView(View view) {
		if (view != null) {
			addView(view, new LayoutParams(-2, -1, Gravity.END | Gravity.CENTER_VERTICAL));
		}
	}

	public void hideDivider() {
		divider.setVisibility(View.GONE);
	}

	public static View createIconView(Context context, WhistleIconFont.Icon icon) {
		// Defaults to 20 dp with the select_gray_to_theme colour.
		return createIconView(context, icon, 20, R.color.select_gray_to_theme);
	}

	/** An icon of the icon font, sizeDp big, tinted with the colour (or colour list) colorRes. */
	public static View createIconView(Context context, WhistleIconFont.Icon icon, int sizeDp, int colorRes) {
		IconicsImageView view = new IconicsImageView(context);
		view.setScaleType(IconicsImageView.ScaleType.CENTER);
		// ScaleType CENTER draws the icon at its set size, centred, without scaling it to the
		// view.
		view.setImageDrawable(new IconicsDrawable(context, icon).colorListRes(colorRes).sizeDp(sizeDp));
		return view;
	}
}
