// Stand-in for the Hyphenate IM SDK: told of messages that reach the signed-in user, on the main
// thread.
package com.hyphenate.chat;

import java.util.List;

/**
 * The SDK's listener has more methods, e.g. for read receipts and recalls.
 */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
