// Stand-in for the Hyphenate IM SDK: the callback told how a call (sending a message, downloading
// its thumbnail) ended, on the main thread.
package com.hyphenate.chat;

/**
 * Lacks onProgress, which the SDK's callback also declares.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
