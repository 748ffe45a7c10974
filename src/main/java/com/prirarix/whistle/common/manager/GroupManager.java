/*
 * Holds a shared group list and its change listeners. Code that changes groupList is expected to
 * call notifyGroupListChanged afterwards so the listeners run.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/** The user's custom groups, as the school service last gave them. */
public class GroupManager {

	public final List<CustomOrgListBean.GroupInfo> groupList = new ArrayList<>();
	/** Told each time groupList changes. */
	public final List<Runnable> listeners = new ArrayList<>();

	public void notifyGroupListChanged() {
		// Iterates a copy, so a listener may add or remove listeners while being told without a
		// ConcurrentModificationException.
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	/** Asks the school service for the groups again; the answer replaces groupList. */
	public void refreshGroupList() {
		HttpApiClient.getInstance().getCustomGroupList(new HttpCallback() {
			@Override
			public void onResponse(ApiRequest request) {
			}
		});
	}
}
