// Stand-in for the Hyphenate IM SDK: told when a group of the signed-in user is destroyed or the
// user is removed from it, on the main thread.
package com.hyphenate.chat;

/**
 * The SDK's listener declares many more events.
 */
public interface EMGroupChangeListener {
    void groupDestroyed(String groupId, String groupName);

    void userRemoved(String groupId, String groupName);
}
