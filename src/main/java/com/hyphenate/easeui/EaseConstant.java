/*
 * Shared constants: the mark that follows an @-mention, the two chat-type codes, and the argument
 * keys from which a chat screen reads its chat type and peer.
 */
package com.hyphenate.easeui;

public class EaseConstant {
    /** Put after the name of an @-mentioned user. */
    public static final String AT_MARK = "\u2005";

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
}
