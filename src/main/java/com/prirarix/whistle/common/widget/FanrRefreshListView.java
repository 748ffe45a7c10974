/*
 * A plain ListView with only the layout-inflation constructor; it adds no behavior of its own.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the app's refreshable screens; its screens reload through their loading view.
 */
public class FanrRefreshListView extends ListView {

	public FanrRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
