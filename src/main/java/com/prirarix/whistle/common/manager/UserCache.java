/*
 * An in-memory map from user id to UserBean, lost when the process ends; getUser gives null for an
 * unknown id.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.entity.UserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Users met in chats, by user id, for this run.
 */
public class UserCache {
	private final Map<String, UserBean> users = new HashMap<>();

	public UserBean getUser(String userId) {
		return users.get(userId);
	}

	public void putUser(String userId, UserBean user) {
		// A second put for the same id replaces the first. The map is not synchronised.
		users.put(userId, user);
	}
}
