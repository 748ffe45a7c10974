/*
 * Binds a list of group announcements into rows inflated from one layout, filling title, creation
 * time and content from each bean. Clicks and long clicks go to one optional OnItemClickListener,
 * read when the gesture happens, so setting it after binding still works. The list is held by
 * reference, so a caller that changes getData's list must notify the adapter itself.
 */
package com.prirarix.whistle.module.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.utils.adapter.recycler.listener.OnItemClickListener;

import java.util.List;

/** A group's announcements: title, time and text in each row. */
public class GroupAnnounceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;
	private final List<GroupAnnounceBean> data;
	private OnItemClickListener onItemClickListener;

	public GroupAnnounceAdapter(Context context, List<GroupAnnounceBean> data) {
		this.context = context;
		this.data = data;
	}

	public List<GroupAnnounceBean> getData() {
		return data;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// An anonymous ViewHolder is enough because binding finds the text views by id each time.
		return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_announce, parent, false)) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		GroupAnnounceBean bean = data.get(position);
		((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(bean.getCreate_time());
		((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(bean.getContent());
		// Listeners are set on every bind and read getAdapterPosition when they fire, so the
		// position stays right after inserts or removals without rebinding. It may be NO_POSITION
		// (-1) while the row is being removed.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a listener the long press is not consumed.
				return onItemClickListener != null && onItemClickListener.onItemLongClick(holder, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
}
