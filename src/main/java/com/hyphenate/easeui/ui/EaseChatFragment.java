package com.hyphenate.easeui.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.baselib.util.BroadcastHelper;

import java.util.List;

/**
 * A conversation with a user (EXTRA_USER_ID, chat type single) or a group (chat type group): its
 * messages, kept up to date, and the input row that sends texts.
 */
public class EaseChatFragment extends Fragment {
    public FragmentActivity holderAct;
    public String toChatUsername;
    protected int chatType;
    public EaseChatInputMenu inputMenu;
    /** An input row to use instead of the plain one; set before initView. */
    public EaseChatPrimaryMenuBase customPrimaryMenu;
    protected ListView listView;
    protected EaseMessageAdapter messageAdapter;
    protected EaseChatFragmentHelper chatFragmentHelper;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
                if (id.equals(toChatUsername)) {
                    EMClient.getInstance().chatManager().getConversation(id).markAllMessagesAsRead();
                    refreshSelectLast();
                }
            }
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageAdapter.notifyDataSetChanged();
        }
    };

    /** What the screen that holds the chat decides. */
    public interface EaseChatFragmentHelper {
        /** Sets the app's attributes on a message about to be sent. */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** True when the click was handled and the row does nothing more. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        /** The rows of the messages. */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        holderAct = (FragmentActivity) context;
        Bundle args = getArguments();
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
        listView = (ListView) getView().findViewById(R.id.list);
        inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
        if (customPrimaryMenu != null) {
            inputMenu.setCustomPrimaryMenu(customPrimaryMenu);
        }
        inputMenu.init();
        inputMenu.setChatInputMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                sendTextMessage(content);
            }
        });
    }

    protected void setUpView() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        messageAdapter = new EaseMessageAdapter(toChatUsername, chatFragmentHelper.onSetCustomChatRowProvider(),
                new EaseChatRow.MessageListItemClickListener() {
                    @Override
                    public void onResendClick(EMMessage message) {
                        showResendDialog(message);
                    }

                    @Override
                    public boolean onBubbleClick(EMMessage message) {
                        return chatFragmentHelper.onMessageBubbleClick(message);
                    }

                    @Override
                    public void onUserAvatarClick(String username) {
                        chatFragmentHelper.onAvatarClick(username);
                    }

                    @Override
                    public void onUserAvatarLongClick(String username) {
                        chatFragmentHelper.onAvatarLongClick(username);
                    }
                });
        listView.setAdapter(messageAdapter);
        listView.setSelection(messageAdapter.getCount() - 1);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        BroadcastHelper.registerReceiver("com.prirarix.whistle.chat_refresh_list", refreshReceiver);
        BroadcastHelper.registerReceiver("com.prirarix.whistle.chat_message_delete", refreshReceiver);
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    protected void sendTextMessage(String content) {
        if (content.trim().length() > 0) {
            sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
        }
    }

    /** Sends the message to this chat; the list shows it at once. */
    protected void sendMessage(EMMessage message) {
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshSelectLast();
    }

    public void resendMessage(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
        messageAdapter.notifyDataSetChanged();
    }

    protected void showResendDialog(final EMMessage message) {
        new AlertDialog.Builder(holderAct)
                .setTitle(R.string.resend)
                .setMessage(R.string.confirm_resend)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendMessage(message);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected void refreshSelectLast() {
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(messageAdapter.getCount() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        BroadcastHelper.unregisterReceiver(refreshReceiver);
    }
}
