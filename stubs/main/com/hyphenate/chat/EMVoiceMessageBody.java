// Stand-in for the Hyphenate IM SDK: the content of a voice message, with its length in seconds.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, String remoteUrl, int length) {
        super(localUrl, remoteUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
