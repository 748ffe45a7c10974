// Stand-in for the Hyphenate IM SDK: the content of an image message, with its thumbnail file and
// how far its download got.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    String thumbnailLocalPath;
    volatile EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.SUCCESSED;

    EMImageMessageBody(String localUrl, String remoteUrl, String thumbnailLocalPath) {
        super(localUrl, remoteUrl);
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }
}
