/*
 * Draws a header view over the rows that is not one of the list's children. The list measures it
 * alongside itself and places it at the top on each layout. configureHeaderView, reached from the
 * adapter's onScroll, places it again on every scroll. dispatchDraw paints it after the rows so it
 * covers them, and the adapter decides its text and whether it shows.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that keeps the title of the section at its top pinned over the rows; the next section's
 * first row pushes it up. The titles come from its {@link PinnedHeaderAdapter}.
 */
public class PinnedHeaderListView extends ListView {

	private View headerView;
	/**
	 * Holds the last answer of configurePinnedHeader; dispatchDraw draws the header only while it
	 * is true.
	 */
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		// The header is not a child, so it cannot be drawn until the next measure and layout pass
		// has sized it.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			// Applies the header for the current top row after every layout, so it is correct even
			// when no scroll event follows.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Shows the header for the section of the top row position. */
	void configureHeaderView(int position) {
		if (headerView == null || !(getAdapter() instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
		headerVisible = adapter.configurePinnedHeader(headerView, position);
		if (headerVisible) {
			int height = headerView.getMeasuredHeight();
			View first = getChildAt(0);
			// This is the push-up. When the top row is the last of its section, the header's top
			// follows that row's bottom. With a 40px header and the row bottom at 25, top is -15
			// and the header slides up. Once the bottom is 40 or more, min keeps the top at 0.
			int top = first != null && adapter.isSectionEnd(position) ? Math.min(0, first.getBottom() - height) : 0;
			headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerView.layout(0, top, headerView.getMeasuredWidth(), top + headerView.getMeasuredHeight());
		}
		// Redraws even when the header is hidden, so a header drawn earlier disappears.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
