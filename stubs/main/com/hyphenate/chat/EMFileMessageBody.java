// Stand-in for the Hyphenate IM SDK: the content of a message that carries a file, kept at a local
// path and at a remote URL.
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private final String localUrl;
    private final String remoteUrl;

    EMFileMessageBody(String localUrl, String remoteUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
