/*
 * Maps rows of several layouts to views: getItemViewType reads each row's type, and getView
 * inflates or reuses the matching layout and binds its values key by key. keys and ids are looked
 * up by layout resource, not by type index, and each pair must be parallel arrays. A set
 * viewBinder gets the first chance at each value, and the adapter's own fallbacks handle the rest.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * A list adapter over maps with several row layouts: the "itemType" value of a row picks its
 * layout (index into the layouts, 0 when absent), and each key of that layout is bound to the
 * view id at the same index. A value is bound as text, click listener or visibility (Boolean),
 * unless the view binder takes it.
 */
public class MultiLayoutAdapter extends BaseAdapter {

	public interface ViewBinder {
		/** true when the view has been bound here. */
		boolean setViewValue(View view, Object data, Object itemData);
	}

	public ViewBinder viewBinder;
	protected final Context context;
	protected final List<Map<String, Object>> data;
	private final int[] layouts;
	private final Map<Integer, String[]> keys;
	private final Map<Integer, int[]> ids;

	/** options: how images are shown; the app's rows show theirs through the view binder. */
	public MultiLayoutAdapter(Context context, List<Map<String, Object>> data, int[] layouts, Map<Integer, String[]> keys, Map<Integer, int[]> ids, DisplayImageOptions options) {
		this.context = context;
		this.data = data;
		this.layouts = layouts;
		this.keys = keys;
		this.ids = ids;
	}

	/** defaultImage, failImage: image resources for the rows' images (0 for none). */
	public MultiLayoutAdapter(Context context, List<Map<String, Object>> data, int[] layouts, Map<Integer, String[]> keys, Map<Integer, int[]> ids, int defaultImage, int failImage) {
		this(context, data, layouts, keys, ids, (DisplayImageOptions) null);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must stay below this count, so every itemType has to be a valid index
		// into layouts.
		return layouts.length;
	}

	@Override
	public int getItemViewType(int position) {
		Object type = data.get(position).get("itemType");
		// itemType must be an Integer when present. For example, 1 with layouts {a, b} selects b.
		return type == null ? 0 : (Integer) type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = layouts[getItemViewType(position)];
		// A convertView is reused as it is. ListView passes back only a view of the same type, so
		// it already has the right layout.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		Map<String, Object> item = data.get(position);
		String[] itemKeys = keys.get(layout);
		int[] itemIds = ids.get(layout);
		for (int i = 0; i < itemKeys.length; i++) {
			View view = row.findViewById(itemIds[i]);
			Object value = item.get(itemKeys[i]);
			// Views missing from the layout and null values are skipped. Otherwise the binder is
			// asked first, and the fallbacks run only when it returns false.
			if (view != null && value != null && !bind(view, value, item)) {
				if (value instanceof View.OnClickListener) {
					view.setOnClickListener((View.OnClickListener) value);
				} else if (value instanceof Boolean) {
					// true shows the view, and false takes it out of the layout with GONE.
					view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
				} else if (view instanceof TextView) {
					((TextView) view).setText(value instanceof CharSequence ? (CharSequence) value : value.toString());
				}
			}
		}
		return row;
	}

	/** Hands the value to the view binder; true when it has bound it. */
	protected boolean bind(View view, Object value, Map<String, Object> item) {
		// Subclasses may override this to bind values themselves, and returning false leaves the
		// value to the default handling.
		return viewBinder != null && viewBinder.setViewValue(view, value, item);
	}
}
