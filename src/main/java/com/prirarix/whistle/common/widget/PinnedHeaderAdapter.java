/*
 * Supplies a sectioned list with its row titles and its pinned header text. Every lookup goes
 * through getSectionForPosition's scan of sectionPositions, so that list must be ascending and
 * index-aligned with sectionTitles. getView, configurePinnedHeader and isSectionEnd all share that
 * scan. Registered as the list's scroll listener, it hands each new first visible row to
 * PinnedHeaderListView. The list then calls back for the title and asks whether that row ends its
 * section.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.List;
import java.util.Map;

/**
 * A {@link MultiLayoutAdapter} whose rows fall into sections: sectionTitles.get(i) starts at row
 * sectionPositions.get(i). A row that starts a section shows its title (the list_title view of
 * its layout), and the list's pinned header shows the title of the section at the top. A title
 * starting with "#" is a section without title.
 */
public class PinnedHeaderAdapter extends MultiLayoutAdapter implements AbsListView.OnScrollListener {

	public interface ViewBinder {
		/** true when the view has been bound here. */
		boolean bindView(View view, Object data);
	}

	/**
	 * Public and read on every bind call, so a binder assigned later takes effect the next time
	 * rows are bound.
	 */
	public ViewBinder viewBinder;
	private final List<String> sectionTitles;
	private final List<Integer> sectionPositions;

	public PinnedHeaderAdapter(Context context, List<Map<String, Object>> data, List<String> sectionTitles, List<Integer> sectionPositions, int[] layouts, Map<Integer, String[]> keys, Map<Integer, int[]> ids) {
		super(context, data, layouts, keys, ids, 0, 0);
		this.sectionTitles = sectionTitles;
		this.sectionPositions = sectionPositions;
	}

	@Override
	protected boolean bind(View view, Object value, Map<String, Object> item) {
		return viewBinder != null && viewBinder.bindView(view, value);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView title = (TextView) row.findViewById(R.id.list_title);
		if (title != null) {
			int section = getSectionForPosition(position);
			// A row shows a title only when it is exactly its section's first row and the title
			// has no "#" prefix. With starts [0, 5], row 5 shows title 1 and row 6 shows none.
			// Rows before the first start (section -1) never show one.
			boolean starts = section >= 0 && sectionPositions.get(section) == position && !sectionTitles.get(section).startsWith("#");
			title.setVisibility(starts ? View.VISIBLE : View.GONE);
			// Visibility and text are set on every row, both ways, because convertView may be a
			// recycled row still holding an earlier section's title.
			title.setText(starts ? sectionTitles.get(section) : null);
		}
		return row;
	}

	/** The section that row position lies in, -1 before the first. */
	public int getSectionForPosition(int position) {
		int section = -1;
		// The scan stops at the first start beyond position. With starts [0, 3, 7], position 5
		// gives section 1. Duplicate starts resolve to the later index, and an empty list or a
		// position before the first start leaves -1.
		for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}

	/** The header's text for the top row position; false when no header shows there. */
	public boolean configurePinnedHeader(View header, int position) {
		int section = getSectionForPosition(position);
		if (section < 0 || sectionTitles.get(section).startsWith("#")) {
			return false;
		}
		((TextView) header).setText(sectionTitles.get(section));
		return true;
	}

	/** true when row position is the last of its section. */
	public boolean isSectionEnd(int position) {
		// A row ends its section when the next row starts one. The last row of the whole list
		// counts only if some start equals its position plus one.
		return sectionPositions.contains(position + 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Other list types get no header update, and this runs only if the adapter is also set as
		// the list's scroll listener.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
