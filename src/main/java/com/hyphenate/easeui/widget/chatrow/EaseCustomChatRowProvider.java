/*
 * Maps messages to row kinds and builds the rows; EaseMessageAdapter reuses a row only for
 * messages of the same kind.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Gives the message list the row for each message.
 */
public interface EaseCustomChatRowProvider {
    /** How many kinds of row there are. */
    int getCustomChatRowTypeCount();

    /** The message's kind of row, from 0 to the count less one. */
    int getCustomChatRowType(EMMessage message);

    /**
     * Called only when the list has no view to reuse; the adapter binds the new row afterwards.
     */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
