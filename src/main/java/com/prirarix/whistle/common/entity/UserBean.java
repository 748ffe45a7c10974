package com.prirarix.whistle.common.entity;

public class UserBean {

	private static final UserBean DEFAULT_USER = new UserBean();

	/** The user of the app before anyone signs in. */
	public static UserBean getDefaultUser() {
		return DEFAULT_USER;
	}
}
