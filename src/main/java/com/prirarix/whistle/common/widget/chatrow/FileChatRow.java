/*
 * After the base status update sets the progress bar for a sending message, the percentage label
 * copies that bar's visibility, so it shows only while the send is under way. Received messages
 * and rows without a percentage view are left untouched.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

/**
 * A row of a message with a file (image, voice): the percentage, where the row has one, shows
 * with the progress.
 */
public abstract class FileChatRow extends WhistleChatRow {
    protected TextView percentageView;

    public FileChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void updateStatus() {
        super.updateStatus();
        if (percentageView != null && message.direct() == EMMessage.Direct.SEND) {
            percentageView.setVisibility(progressBar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
