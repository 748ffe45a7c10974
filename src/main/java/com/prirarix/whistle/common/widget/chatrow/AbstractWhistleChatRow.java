/*
 * Supplies the shared look and behaviour of chat message rows built on EaseChatRow: sender avatar
 * and nickname, timestamp text, a long-press popup menu, message deletion, and a like/dislike
 * feedback panel for rows exchanged with the "admin" account. The overridden hooks fill in steps
 * of the base row, and updateFeedBackPanel does nothing until addFeedBackPanel has created the
 * panel. A rating is stored on the message as the "android_custom_liked" attribute and read back
 * by updateFeedBackPanel, so the two share that attribute as state. popupWindow is shared between
 * showPopupMenu, which replaces it, and dismissPopup, which closes it.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.TextHighlighter;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.TimeUtils2;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

public abstract class AbstractWhistleChatRow extends EaseChatRow {
    protected CustomHeadView headView;
    /**
     * Holds only the most recently built menu; each showPopupMenu call replaces it, so
     * dismissPopup can close only the latest one.
     */
    protected PopupWindow popupWindow;
    /**
     * Created only for rows sent to or from "admin"; it stays null otherwise, which
     * updateFeedBackPanel treats as nothing to update.
     */
    private View feedbackPanel;
    /**
     * One listener serves both the like and the dislike image; the view id of the tapped image
     * decides which rating is sent.
     */
    private ContinuousClickListener likeClickListener = new ContinuousClickListener() {
        @Override
        public void onContinuousClick(View v) {
            // When the network is down, the tap is dropped without any message to the user.
            if (!WhistleUtils.isNetworkAvailable(activity)) {
                return;
            }
            // A message without an "es_id" attribute cannot be rated, so the tap does nothing.
            String es_id = message.getStringAttribute("es_id", null);
            if (es_id != null) {
                final boolean isLike = v.getId() == R.id.image_like;
                // Sends "1" for like and "2" for dislike; the same codes are stored locally below,
                // which is what updateFeedBackPanel reads.
                final String valueOf = isLike ? "1" : "2";
                HttpApiClient.getInstance().feedback(es_id, valueOf, new HttpCallback() {
                    @Override
                    public void onResponse(ApiRequest apiRequest) {
                        // The rating is kept only after a non-null, ok response; on failure the
                        // buttons stay enabled so the user can try again.
                        if (apiRequest.response != null && ((DataObject) apiRequest.response).isOk()) {
                            // The attribute is set, saved through updateMessage and announced with
                            // the chat_refresh_list broadcast, so that a redraw can show the
                            // chosen button.
                            message.setAttribute("android_custom_liked", isLike ? 1 : 2);
                            EMClient.getInstance().chatManager().updateMessage(message);
                            BroadcastHelper.send("com.prirarix.whistle.chat_refresh_list");
                            ToastHelper.show("感谢您的评价");
                        }
                    }
                });
            }
        }
    };
    /**
     * Read once, when the row is constructed, from the application singleton.
     */
    private IMSettingManager imSettingManager = WhistleApplication.getInstance().imSettingManager;

    public AbstractWhistleChatRow(Context context, EMMessage message, int position,
                                  BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void findUserHeadView() {
        headView = (CustomHeadView) findViewById(com.prirarix.whistle.R.id.chv_head);
    }

    @Override
    protected void setUpHeadAndNick() {
        // A sent message shows the current user's avatar and hides the nickname; a received one
        // shows both.
        if (message.direct() == EMMessage.Direct.SEND) {
            usernickView.setVisibility(View.GONE);
            UserBean userBean = WhistleApplication.getInstance().getCurrentUser();
            headView.setUser(userBean);
        } else {
            usernickView.setVisibility(View.VISIBLE);
            String from = message.getFrom();
            // Sender lookup order: the user cache, then the "user_info" attribute read as a
            // string, then the same attribute read as a JSON object, then an anonymous
            // placeholder.
            UserBean userBean = WhistleApplication.getInstance().userCache.getUser(from);

            if (userBean == null) {
                String userInfoJson = null;
                try {
                    // Without a default value this call throws HyphenateException when the
                    // attribute is missing; the exception is caught so the JSON-object attempt
                    // below can run.
                    userInfoJson = message.getStringAttribute("user_info");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (userInfoJson == null) {
                    try {
                        userInfoJson = message.getJSONObjectAttribute("user_info").toString();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                if (userInfoJson != null) {
                    userBean = WhistleUtils.gson.fromJson(userInfoJson,
                            UserBean.class);
                    // The parsed user is cached under its own user_id, while the lookup above uses
                    // the sender name from getFrom.
                    if (userBean != null) {
                        WhistleApplication.getInstance().userCache.putUser(userBean.getUser_id(), userBean);
                    }
                }
            }

            // The placeholder makes sure headView.setUser and getName never receive a null user.
            if(userBean == null) {
                userBean = new UserBean();
                userBean.setHead("");
                userBean.setName("匿名");
                userBean.setSex("boy");
            }
            headView.setUser(userBean);

            String nickname = userBean.getName();
            usernickView.setText(EaseUserUtils.splitUserNick(nickname));
        }
    }

    @Override
    protected void setupTimeStamp(TextView timestamp) {
        // When the inherited showToday() is true, the localized "today" string and a space are put
        // in front of the formatted time.
        String yearString = TimeUtils2.formatTime(message.getMsgTime());
        String value = showToday() ?
                context.getResources().getString(com.prirarix.whistle.R.string.time_today) + " " + yearString : yearString;
        timestamp.setText(value);
    }

    @Override
    protected void setUserHeadVisibility(int visibility) {
        headView.setVisibility(visibility);
    }

    @Override
    protected void setUserHeadClickListener() {
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadClick();
            }
        });
    }

    @Override
    protected void setUserHeadLongClickListener() {
        headView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a listener the long press is not consumed. Sent messages report the
                // logged-in IM user; received messages report the sender.
                if (itemClickListener != null) {
                    if (message.direct() == EMMessage.Direct.SEND) {
                        itemClickListener.onUserAvatarLongClick(EMClient.getInstance().getCurrentUser());
                    } else {
                        itemClickListener.onUserAvatarLongClick(message.getFrom());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void setMessageLongClickListener() {
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the bubble's click does not also
                // fire.
                showPopupMenu(bubbleLayout);
                return true;
            }
        });
    }

    /**
     * Builds a new popup on each call, picks the menu items by message type, places the popup
     * centred above the anchor and no higher than the bottom of the title bar, then stops voice
     * playback.
     */
    protected void showPopupMenu(View whereToShow) {
        int[] location = new int[2];
        whereToShow.getLocationInWindow(location);

        popupWindow = new PopupWindow();
        View contentView = inflate(context, com.prirarix.whistle.R.layout.personal_msg_pop_view, null);
        View replyView = contentView.findViewById(com.prirarix.whistle.R.id.popup_item_reply);
        TextView deleteView = (TextView) contentView.findViewById(com.prirarix.whistle.R.id.popup_delete);
        TextView copyView = (TextView) contentView.findViewById(com.prirarix.whistle.R.id.popup_copy);
        TextView voiceConfigView = (TextView) contentView.findViewById(com.prirarix.whistle.R.id.popup_voice_model_change_tv);
        View replyDiver = contentView.findViewById(com.prirarix.whistle.R.id.popup_divider_relay);
        View divider1 = contentView.findViewById(com.prirarix.whistle.R.id.popup_divider1);
        View divider2 = contentView.findViewById(com.prirarix.whistle.R.id.popup_divider2);
        // Reply opens ContactsActivity with the whole message passed as an extra, so another
        // contact can be picked to receive it.
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(activity, ContactsActivity.class);
                intent.putExtra("start_for", 3);
                intent.putExtra("is_for_reply", true);
                intent.putExtra("im_message", message);
                activity.startActivity(intent);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is removed before the popup is dismissed.
                deleteMessage();
                popupWindow.dismiss();
            }
        });
        if (message.getType() == EMMessage.Type.TXT) {
            // Copy is offered only for text messages whose "msg_type" attribute is absent or 0;
            // any other value hides copy and its divider.
            int visibleIfPlainText = message.getIntAttribute("msg_type", 0)
                    == 0 ?
                    View.VISIBLE : View.GONE;
            copyView.setVisibility(visibleIfPlainText);
            divider1.setVisibility(visibleIfPlainText);

            voiceConfigView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String messageContent = ((EMTextMessageBody) message.getBody()).getMessage();
                    // replaceAll treats AT_MARK as a regular expression and removes every match
                    // before the text reaches the clipboard.
                    if (messageContent.contains(EaseConstant.AT_MARK)) {
                        messageContent = messageContent.replaceAll(EaseConstant.AT_MARK, "");
                    }
                    clipboard.setText(messageContent);
                    popupWindow.dismiss();
                }
            });
            // In all three branches, conversations with "admin" hide delete, but each branch hides
            // a different divider next to it.
            if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
                deleteView.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            // Voice messages offer no reply and no copy; instead they offer switching between
            // speaker and earpiece playback.
            replyView.setVisibility(View.GONE);
            replyDiver.setVisibility(View.GONE);

            copyView.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            // The mode is captured when the menu opens; the click sets the opposite mode, and the
            // label shows the mode in use now.
            final boolean isSpeakerPhone = imSettingManager.isSpeakerOn();
            voiceConfigView.setText(isSpeakerPhone ? com.prirarix.whistle.R.string.play_with_speaker_phone : com.prirarix.whistle.R.string.play_with_head_phone);
            voiceConfigView.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);

            voiceConfigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imSettingManager.isSpeakerOn();
                    imSettingManager.setSpeakerOn(!isSpeakerPhone, true);
                    popupWindow.dismiss();
                }
            });
            if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
                deleteView.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        } else {
            copyView.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);

            voiceConfigView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
                deleteView.setVisibility(View.GONE);
                replyDiver.setVisibility(View.GONE);
            }

        }

        // Measuring with UNSPECIFIED before showing gives the measured width and height that the x
        // and y sums below depend on; without it both would read 0.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(contentView);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it; non-focusable keeps focus in the chat window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        // 弹出菜单不能高于标题栏
        int x = location[0] - contentView.getMeasuredWidth() / 2 + whereToShow.getMeasuredWidth() / 2;
        // x centres the popup over the anchor. With anchor left 200, anchor width 300 and popup
        // width 120, x = 200 - 60 + 150 = 290. y puts the popup's bottom edge on the anchor's top
        // edge.
        int y = location[1] - contentView.getMeasuredHeight();
        // When the popup's top would be above the bottom of the title bar plus status bar, the popup
        // is pinned to start at that line instead. With title 48, status bar 24, popup height 40 and
        // anchor top 100, 60 < 72 gives y = 72. The context must be a TitleBarActivity or the cast
        // throws.
        if (y < ((TitleBarActivity)context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context)) {
            y = ((TitleBarActivity)context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context);
        }
        // With LEFT|TOP gravity, x and y act as window coordinates, which matches
        // getLocationInWindow above.
        popupWindow.showAtLocation((View)whereToShow.getParent(), Gravity.LEFT | Gravity.TOP, x, y);
        // Any voice message playing through the adapter is stopped once the menu appears.
        adapter.stopPlayVoice();
    }

    /**
     * 删除之前执行
     */
    protected void onBeforeDelete() {  }

    @Override
    public void dismissPopup() {
        // Null until a menu has been opened on this row.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Final, so subclasses hook in through onBeforeDelete, which runs while the message is still
     * in its conversation.
     */
    protected final void deleteMessage() {
        onBeforeDelete();

        EMConversation parentConversation;
        // Group messages are filed under the group id held in getTo; other messages are filed
        // under getUserName.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            parentConversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
        } else {
            parentConversation = EMClient.getInstance().chatManager().getConversation(message.getUserName());
        }
        parentConversation.removeMessage(message.getMsgId());

        // When the last message is gone, the conversation itself is deleted with its stored
        // messages and conversation_removed is broadcast; chat_message_delete is always sent with
        // the message id.
        if (ListUtils.isEmpty(parentConversation.getAllMessages())) {
            EMClient.getInstance().chatManager().deleteConversation(parentConversation.conversationId(), true);
            BroadcastHelper.send("com.prirarix.whistle.conversation_removed");
        }
        BroadcastHelper.send("com.prirarix.whistle.chat_message_delete", message.getMsgId());
    }


    @Override
    protected void showToast(String message) {
        ToastHelper.show(message);
    }

    @Override
    protected void addFeedBackPanel() {
        // Only rows whose sender or recipient is "admin" get a panel.
        if (!"admin".equals(message.getFrom()) && !"admin".equals(message.getTo())) {
            return;
        }
        feedbackPanel = LayoutInflater.from(context).inflate(R.layout.item_ai_service_like_panel, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of 64dp left, -6dp top and 13dp bottom; the negative top margin pulls the panel
        // up into the space above it.
        params.setMargins(TextHighlighter.dpToPx(context, 64), TextHighlighter.dpToPx(context, -6), 0, TextHighlighter.dpToPx(context, 13));
        feedbackPanel.setLayoutParams(params);
        // Added as the last child of the row.
        addView(feedbackPanel);
    }

    @Override
    protected void updateFeedBackPanel() {
        if (feedbackPanel == null) {
            return;
        }
        final View likeBtn = feedbackPanel.findViewById(R.id.btn_like);
        final View dislikeBtn = feedbackPanel.findViewById(R.id.btn_dislike);
        AppCompatImageView like = (AppCompatImageView) feedbackPanel.findViewById(R.id.image_like);
        AppCompatImageView dislike = (AppCompatImageView) feedbackPanel.findViewById(R.id.image_dislike);

        // Listeners are attached on every update, before the visibility check, so they are also
        // set on hidden panels.
        like.setOnClickListener(likeClickListener);
        dislike.setOnClickListener(likeClickListener);

        // The panel is hidden for sent messages and whenever the "feedback" attribute is not 1.
        if (message.direct() == EMMessage.Direct.SEND || message.getIntAttribute("feedback", 0) != 1) {
            feedbackPanel.setVisibility(View.GONE);
            return;
        }
        feedbackPanel.setVisibility(View.VISIBLE);

        // 0 shows both buttons enabled; 1 shows only like, selected and disabled; 2 shows only
        // dislike the same way; any other value hides both buttons.
        int isLiked = message.getIntAttribute("android_custom_liked", 0);
        if (isLiked == 0) {
            likeBtn.setVisibility(View.VISIBLE);
            dislikeBtn.setVisibility(View.VISIBLE);

            like.setSelected(false);
            like.setEnabled(true);
            dislike.setSelected(false);
            dislike.setEnabled(true);
        } else if (1 == isLiked) {
            likeBtn.setVisibility(View.VISIBLE);
            dislikeBtn.setVisibility(View.GONE);
            like.setSelected(true);
            like.setEnabled(false);
        } else if (2 == isLiked) {
            likeBtn.setVisibility(View.GONE);
            dislikeBtn.setVisibility(View.VISIBLE);
            dislike.setSelected(true);
            dislike.setEnabled(false);
        } else {
            likeBtn.setVisibility(View.GONE);
            dislikeBtn.setVisibility(View.GONE);
        }
    }

}
