/*
 * Shortens nicknames for display.
 */
package com.hyphenate.easeui.utils;

public class EaseUserUtils {
    private static final int MAX_NICK_LENGTH = 10;

    /** The nickname cut to ten characters with "…" after it; null gives "". */
    public static String splitUserNick(String nick) {
        if (nick == null) {
            return "";
        }
        // A 12-character nick keeps its first 10 characters plus "…"; a nick of exactly 10
        // characters is left unchanged.
        return nick.length() > MAX_NICK_LENGTH ? nick.substring(0, MAX_NICK_LENGTH) + "…" : nick;
    }
}
