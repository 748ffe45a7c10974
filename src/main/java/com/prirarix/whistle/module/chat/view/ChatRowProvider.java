/*
 * Maps EMMessages onto the app's custom chat rows. kind classifies a message by body type and then
 * by ext keys. getCustomChatRowType and getCustomChatRow both use kind, so a message's type id and
 * its row class always agree. Each kind yields two type ids, one per direction.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.whistle.common.widget.chatrow.AppCardChatRow;
import com.prirarix.whistle.common.widget.chatrow.ImageChatRow;
import com.prirarix.whistle.common.widget.chatrow.KnowCardChatRow;
import com.prirarix.whistle.common.widget.chatrow.TextChatRow;
import com.prirarix.whistle.common.widget.chatrow.VoiceChatRow;

/**
 * The app's rows: a text with "user_card_info" is a user card, one with "action_info" a knowledge
 * card, other texts plain; images and voices their own. Each kind has a sent and a received type.
 */
public class ChatRowProvider implements EaseCustomChatRowProvider {
    /**
     * Kind codes. Their values fix the row type ids, so changing any value renumbers every type.
     */
    private static final int TEXT = 0, CARD = 1, KNOW_CARD = 2, IMAGE = 3, VOICE = 4;
    private final Activity activity;

    public ChatRowProvider(Activity activity, String toChatUsername) {
        this.activity = activity;
    }

    @Override
    public int getCustomChatRowTypeCount() {
        // Five kinds times two directions gives type ids 0 to 9.
        return 10;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        // For example, a received voice message gives 4 * 2 + 1 = 9, and a sent plain text gives 0
        // * 2 + 0 = 0.
        return kind(message) * 2 + (message.direct() == EMMessage.Direct.SEND ? 0 : 1);
    }

    private static int kind(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return IMAGE;
            case VOICE:
                return VOICE;
            // Every other body type, not only text, ends up here and is sorted by its ext keys.
            default:
                // The user card is checked first, so a message carrying both keys is shown as a
                // user card.
                if (message.ext().containsKey("user_card_info")) {
                    return CARD;
                }
                return message.ext().containsKey("action_info") ? KNOW_CARD : TEXT;
        }
    }

    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        switch (kind(message)) {
            case CARD:
                return new AppCardChatRow(activity, message, position, adapter);
            case KNOW_CARD:
                return new KnowCardChatRow(activity, message, position, adapter);
            case IMAGE:
                return new ImageChatRow(activity, message, position, adapter);
            case VOICE:
                return new VoiceChatRow(activity, message, position, adapter);
            default:
                return new TextChatRow(activity, message, position, adapter);
        }
    }
}
