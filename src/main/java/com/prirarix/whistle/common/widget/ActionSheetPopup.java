/*
 * Builds a bottom action sheet in code: a full-screen vertical layout with a translucent backdrop
 * holds one white row per item and then a cancel row, all inside a focusable PopupWindow placed at
 * the bottom of the activity's window. items and listeners are parallel lists matched by index.
 */
package com.prirarix.whistle.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A sheet of choices at the bottom of the screen, with cancel last. A choice runs its listener and
 * closes the sheet; cancel or a tap outside only closes it.
 */
public class ActionSheetPopup {

	private final Activity activity;
	private final ArrayList<String> items;
	private final ArrayList<View.OnClickListener> listeners;

	public ActionSheetPopup(Activity activity, ArrayList<String> items, ArrayList<View.OnClickListener> listeners) {
		this.activity = activity;
		this.items = items;
		this.listeners = listeners;
	}

	public void show(PopupWindow.OnDismissListener dismissListener) {
		LinearLayout sheet = new LinearLayout(activity);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setGravity(Gravity.BOTTOM);
		sheet.setBackgroundColor(0x66000000);
		// The popup fills the screen so its backdrop catches taps outside the rows, and true makes
		// it focusable.
		final PopupWindow popup = new PopupWindow(sheet, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		for (int i = 0; i < items.size(); i++) {
			// listeners needs at least as many entries as items. Each row's listener runs before
			// the sheet closes, so it still sees the sheet open.
			final View.OnClickListener listener = listeners.get(i);
			addItem(sheet, items.get(i)).setOnClickListener(v -> {
				listener.onClick(v);
				popup.dismiss();
			});
		}
		addItem(sheet, activity.getString(android.R.string.cancel)).setOnClickListener(v -> popup.dismiss());
		sheet.setOnClickListener(v -> popup.dismiss());
		// dismissListener runs on every way of closing: a choice, cancel or a tap on the backdrop.
		popup.setOnDismissListener(dismissListener);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private TextView addItem(LinearLayout sheet, String text) {
		TextView item = new TextView(activity);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(17);
		item.setTextColor(Color.BLACK);
		item.setBackgroundColor(Color.WHITE);
		// This is 14dp in pixels, so a density of 3, for example, gives 42px of padding above and
		// below.
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1px gap lets the backdrop show through as a thin divider between the white rows.
		params.topMargin = 1;
		sheet.addView(item, params);
		return item;
	}
}
