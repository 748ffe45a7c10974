// Stand-in for the Hyphenate IM SDK: the messages of one chat (a user or a group), in time order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EMConversation {
    private final String conversationId;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String conversationId() {
        return conversationId;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public void removeMessage(String msgId) {
        messages.remove(find(msgId));
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.msgId.equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** Adds a message not held yet, keeping the time order (equal times keep their order). */
    void add(EMMessage message) {
        if (find(message.msgId) == null) {
            messages.add(message);
            messages.sort(Comparator.comparingLong(EMMessage::getMsgTime));
        }
    }

    boolean replace(EMMessage message) {
        EMMessage held = find(message.msgId);
        if (held == null) {
            return false;
        }
        messages.set(messages.indexOf(held), message);
        return true;
    }
}
