/*
 * Hosts an EaseUI chat inside a FrameLayout built in code. onCreate titles the screen with the
 * locally known group name for group chats, or with the name extra otherwise. It then adds an
 * AiChatFragment or a plain EaseChatFragment, with the intent's extras as arguments and ChatHelper
 * as listener. ChatHelper supplies ChatRowProvider for the app's custom rows and opens
 * UserGroupDetailActivity for group details, which the title bar's right button also triggers. The
 * remaining fragment callbacks do nothing or return false.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * The chat screen: a conversation with a user (extras userId, name) or a group (chatType group,
 * userId the group id); a group's details are a tap on the title bar's right.
 */
public class ChatActivity extends IphoneTitleBarActivity {
    /**
     * Intent extra holding the display name. It is used as the title whenever no local group is
     * found.
     */
    public static final String EXTRA_NAME = "name";
    /** true: the chat with the AI service (AiChatFragment). */
    public static final String EXTRA_AI_SERVICE = "ai_service";
    /**
     * One helper is shared by the fragment and the details button, so both open the same details
     * screen.
     */
    private final ChatHelper helper = new ChatHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        // The group is looked up only in the local group manager. If it is absent there, the title
        // falls back to the name extra.
        EMGroup group = isGroup() ? EMClient.getInstance().groupManager().getGroup(id) : null;
        setIphoneTitle(group != null ? group.getGroupName() : getIntent().getStringExtra(EXTRA_NAME));
        FrameLayout container = new FrameLayout(this);
        // A generated id lets the fragment transaction target this container, which has no XML id.
        container.setId(View.generateViewId());
        setContentView(container);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a second chat.
        if (savedInstanceState == null) {
            EaseChatFragment fragment = getIntent().getBooleanExtra(EXTRA_AI_SERVICE, false) ? new AiChatFragment() : new EaseChatFragment();
            // All intent extras are passed on as fragment arguments, including the user id and the
            // chat type.
            fragment.setArguments(getIntent().getExtras());
            fragment.setChatFragmentListener(helper);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    private boolean isGroup() {
        // A missing chat type counts as a single chat, so only an explicit CHATTYPE_GROUP makes
        // this true.
        return getIntent().getIntExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE) == EaseConstant.CHATTYPE_GROUP;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Single chats get no right view, so the details button exists only for groups.
        if (!isGroup()) {
            return null;
        }
        View view = generateTextRightView(R.string.chat_details);
        view.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                helper.onEnterToChatDetails();
            }
        });
        return view;
    }

    final class ChatHelper implements EaseChatFragment.EaseChatFragmentHelper {
        @Override
        public void onSetMessageAttributes(EMMessage message) {
        }

        @Override
        public void onEnterToChatDetails() {
            Intent intent = new Intent(ChatActivity.this, UserGroupDetailActivity.class);
            // In a group chat the user-id extra holds the group id, which is why it is passed on
            // as groupId.
            intent.putExtra("groupId", getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID));
            intent.putExtra("KEY_from_chat_group", true);
            startActivity(intent);
        }

        @Override
        public void onAvatarClick(String username) {
        }

        @Override
        public void onAvatarLongClick(String username) {
        }

        /**
         * Returns false, so the bubble tap is not handled here.
         */
        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {
        }

        /**
         * Returns false, so no extend-menu item is handled here.
         */
        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            // A new provider is created each time the fragment asks, bound to this activity.
            return new ChatRowProvider(ChatActivity.this, getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID));
        }
    }
}
