/*
 * Feeds a ListView the messages of one conversation and draws each with the row its
 * EaseCustomChatRowProvider picks, binding rows through EaseChatRow.setUpView. The message list is
 * a snapshot reread from the chat manager at construction and on every notifyDataSetChanged. Any
 * change, such as a new message, a send outcome or a voice starting or stopping, shows only after
 * that call. Voice playback state lives in VoiceUtils.playingMsgId, which all rows share; the
 * adapter only starts and stops playback and redraws around it.
 */
package com.hyphenate.easeui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.whistle.common.utils.VoiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, each shown by the row its provider gives. Every change of the
 * data set reads the conversation again.
 */
public class EaseMessageAdapter extends BaseAdapter {
    private final String conversationId;
    private final EaseCustomChatRowProvider provider;
    private final EaseChatRow.MessageListItemClickListener itemClickListener;
    /**
     * Replaced whole and never edited in place; it is empty when the conversation does not exist
     * yet.
     */
    private List<EMMessage> messages = new ArrayList<>();

    public EaseMessageAdapter(String conversationId, EaseCustomChatRowProvider provider,
                              EaseChatRow.MessageListItemClickListener itemClickListener) {
        this.conversationId = conversationId;
        this.provider = provider;
        this.itemClickListener = itemClickListener;
        messages = readMessages();
    }

    private List<EMMessage> readMessages() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        // A conversation that does not exist yet gives an empty list rather than null, so getCount
        // and getView never meet a null list.
        return conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereading before the base call lets the list see messages added or removed since the
        // last snapshot; the base call then makes the ListView redraw.
        messages = readMessages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a message's id shifts when messages are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView sizes its recycle pools by this count, so it must cover every value
        // getItemViewType can return.
        return provider.getCustomChatRowTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are recycled only among messages of the same kind, which is what lets getView reuse
        // convertView as the row built for that kind.
        return provider.getCustomChatRowType(messages.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = messages.get(position);
        // A reused view came from this adapter with the same view type, so it is an EaseChatRow
        // built for this kind of message; it is rebound below, not rebuilt.
        EaseChatRow row = (EaseChatRow) convertView;
        if (row == null) {
            row = provider.getCustomChatRow(message, position, this);
        }
        // Binding runs for new and reused rows alike, because a reused row still holds the message
        // it showed before.
        row.setUpView(message, position, itemClickListener);
        return row;
    }

    /** Plays the voice message, or stops it when it is the one playing; it is then listened. */
    public void playVoice(EMMessage message) {
        // Tapping the voice that is playing turns it off.
        if (message.getMsgId().equals(VoiceUtils.playingMsgId)) {
            stopPlayVoice();
            return;
        }
        // Only one voice plays at a time, so any other voice is stopped before this one starts.
        VoiceUtils.stop();
        // The runnable redraws the list when playback ends, so the playing indicator clears.
        VoiceUtils.play(message.getMsgId(), ((EMVoiceMessageBody) message.getBody()).getLocalUrl(), new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        // Only a received, unheard voice is marked, and the change is saved through the chat
        // manager so that the rereading of the list keeps it.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            EMClient.getInstance().chatManager().updateMessage(message);
        }
        notifyDataSetChanged();
    }

    public void stopPlayVoice() {
        // When no voice is playing this does nothing and skips the redraw.
        if (VoiceUtils.playingMsgId != null) {
            VoiceUtils.stop();
            notifyDataSetChanged();
        }
    }

    /** The images of the conversation, in order: the local file when it is there, else the URL. */
    public ArrayList<String> getImagePathList() {
        ArrayList<String> paths = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                String local = body.getLocalUrl();
                // A local path is used only when the file exists on disk; otherwise the remote URL
                // takes its place, so the list holds one entry per image message, in message
                // order.
                paths.add(local != null && new java.io.File(local).exists() ? local : body.getRemoteUrl());
            }
        }
        return paths;
    }
}
