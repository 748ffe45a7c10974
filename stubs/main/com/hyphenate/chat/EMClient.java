// Stand-in for the Hyphenate IM SDK: the in-process client of the signed-in user (named by the
// seed, see EMServer), with its chat and group managers. Answers and events reach the app on the
// main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Posts to the main looper; the SDK calls callbacks and listeners on its own threads.
     */
    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
