/*
 * One shared string constant; the class holds nothing else.
 */
package com.prirarix.whistle.common.utils;

public class Constants {

	/** The head that marks the "all members" entry among a group's members. */
	public static final String ALL_MEMBER_HEAD = "all_member_head";
}
