/*
 * Base row for text messages, also extended by card rows. It inflates the sent or received text
 * layout and shows the body, formatted by TextUtils2, with smileys through EaseSmileUtils.
 * Long-press opens the popup menu, and touches set the bubble's pressed state. updateStatus then
 * either reflects the outgoing send status in the progress and status views or sends a read
 * receipt for an incoming single chat.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.TextUtils2;
import com.prirarix.whistle.common.widget.ChatMovementMethod;

/**
 * 自定义聊天文本显示
 * 
 */
public class TextChatRow extends AbstractWhistleChatRow {
    protected TextView textView;

    public TextChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == Direct.RECEIVE ? R.layout.ease_row_received_message_ws : R.layout.ease_row_sent_message_ws, this);
    }

    @Override
    protected void onFindViewById() {
        textView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        Spannable span = EaseSmileUtils.getSmiledText(context, TextUtils2.formatMessage(txtBody.getMessage()));
        // 设置内容
        textView.setText(span, TextView.BufferType.SPANNABLE);
        // ChatMovementMethod handles touches on the spannable text, which is why the touch
        // listener below returns false and lets the event reach the TextView.
        textView.setMovementMethod(ChatMovementMethod.getInstance());
        // 处理长按事件
        textView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // 长按后弹出菜单
                showPopupMenu(bubbleLayout);
                // Returns false, so the long click is not consumed.
                return false;
            }
        });
        textView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Mirrors the press on the whole bubble while the finger is down; CANCEL
                    // clears it as well as UP.
                    bubbleLayout.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bubbleLayout.setPressed(false);
                }
                return false;
            }
        });
        // 展示状态
        updateStatus();
    }

    protected void updateStatus() {
        if (message.direct() == Direct.SEND) {
            // 发送消息的状态更新
            setMessageSendCallback();
            LogUtils.debug(TAG, "handle text message -- > " + message.status() + " ---> " + message);
            // CREATE and INPROGRESS show the spinner, SUCCESS hides both views, and FAIL shows the
            // status view. Any other status leaves the views as they were.
            switch (message.status()) {
                case CREATE:
                    // 正在发送
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    // 消息发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    // 消息发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    // 正在发送
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                	break;
            }
        } else {
            // 消息回执
            if (!message.isAcked() && message.getChatType() == ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                    // 将状态改为已读
                    message.setAcked(true);
                } catch (HyphenateException e) {
                    // On failure the acked flag stays false, so the receipt is tried again the
                    // next time the row is set up.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list rather than this row alone.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

}
