// Stand-in for the Hyphenate IM SDK: the signed-in user's conversations, sending messages to the
// in-memory server (EMServer) and telling the message listeners of those that arrive.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Stores the message in its conversation (once: a failed message is sent again as it is) as
     * INPROGRESS; the server's answer then comes on the main thread: SUCCESS, or FAIL with the
     * error, each told to the message's status callback.
     */
    public void sendMessage(final EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        store(message);
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    EMServer.accept(message);
                    message.status = EMMessage.Status.SUCCESS;
                    if (message.callback != null) {
                        message.callback.onSuccess();
                    }
                } catch (HyphenateException e) {
                    message.status = EMMessage.Status.FAIL;
                    if (message.callback != null) {
                        message.callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        });
    }

    /** The conversation with a user or a group, or null when it holds no message yet. */
    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /**
     * deleteMessages is ignored: the conversation always goes with its messages, where the SDK
     * keeps the stored messages when it is false.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Stores the message's changes (attributes, marks) in place of the held one with its id. */
    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.conversationId());
        return conversation != null && conversation.replace(message);
    }

    /** Tells the sender the message was read, and marks it acked and read. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMServer.checkConnected();
        EMConversation conversation = conversations.get(to);
        EMMessage message = conversation == null ? null : conversation.find(msgId);
        if (message == null) {
            throw new HyphenateException(EMServer.MESSAGE_INVALID, "no message " + msgId + " from " + to);
        }
        message.acked = true;
        message.unread = false;
    }

    /**
     * Downloads an image message's thumbnail from its remote URL into its thumbnail path (a temp
     * file when it has none) on the calling thread; the status callback is told on the main thread.
     */
    public void downloadThumbnail(final EMMessage message) {
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        body.thumbnailDownloadStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
        if (body.thumbnailLocalPath == null || body.thumbnailLocalPath.isEmpty()) {
            body.thumbnailLocalPath = new File(System.getProperty("java.io.tmpdir"), "em_thumb_" + message.msgId).getPath();
        }
        String error = null;
        try {
            EMServer.checkConnected();
            try (InputStream in = new URL(body.getRemoteUrl()).openStream()) {
                Files.copy(in, Paths.get(body.thumbnailLocalPath), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | HyphenateException e) {
            error = "thumbnail download failed: " + e.getMessage();
        }
        body.thumbnailDownloadStatus = error == null ? EMFileMessageBody.EMDownloadStatus.SUCCESSED
                : EMFileMessageBody.EMDownloadStatus.FAILED;
        final String failure = error;
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (message.callback == null) {
                    return;
                }
                if (failure == null) {
                    message.callback.onSuccess();
                } else {
                    message.callback.onError(EMServer.NETWORK_ERROR, failure);
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    void store(EMMessage message) {
        String id = message.conversationId();
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        conversation.add(message);
    }
}
