/*
 * Row tap and long-press callbacks; onItemLongClick returns whether the press was handled.
 */
package com.prirarix.whistle.common.utils.adapter.recycler.listener;

import android.support.v7.widget.RecyclerView;

/** A RecyclerView row's tap and long press. */
public interface OnItemClickListener {

	void onItemClick(int position);

	boolean onItemLongClick(RecyclerView.ViewHolder holder, int position);
}
