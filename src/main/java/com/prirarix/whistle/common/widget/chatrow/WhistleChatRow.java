/*
 * Applies a message's state to its row. For an outgoing message it registers the send callback and
 * shows the progress bar or the failure mark from the current status. For an unacknowledged
 * incoming one-to-one message it sends a read receipt. Any view refresh goes to the owning
 * adapter, which redraws all its rows.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

/**
 * A row whose sent message shows progress while sending and the failed mark on failure, and whose
 * received one-to-one message is acknowledged as read.
 */
public abstract class WhistleChatRow extends AbstractWhistleChatRow {

    public WhistleChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    protected void updateStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            EMMessage.Status status = message.status();
            progressBar.setVisibility(status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            statusView.setVisibility(status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        } else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                // The message is marked acked only after the receipt call returns, so a failed
                // call leaves it unacked and a later updateStatus tries again.
                message.setAcked(true);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }
}
