/*
 * Shows a contact-card chat message. It reuses the text row's status handling, but inflates its
 * own card layout and swaps the app icon for a user head view. Both views are filled from a
 * UserBean decoded from the message's "user_card_info" JSON attribute, falling back to the default
 * user. Tapping the bubble opens that user's profile, and the long-press menu does nothing.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.util.GsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;

import org.json.JSONObject;

/**
 * 名片消息显示，点击后查看该用户<br/>
 * 
 */
public final class AppCardChatRow extends TextChatRow {

    /**
     * Head view bound to the card user. It is made visible in onFindViewById while the app icon is
     * hidden, so the card shows a person rather than an app.
     */
    private CustomHeadView headView2;
    private TextView appNameView;
    /**
     * User shown on the card and later opened by onBubbleClick. It is reset on every onSetUpView
     * before it is read.
     */
    private UserBean userBean;

    public AppCardChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected final void onInflatView() {
        inflater.inflate(message.direct() == Direct.RECEIVE ? R.layout.ease_row_received_app_ws : R.layout.ease_row_sent_app_ws, this);

    }

    @Override
    protected final void onFindViewById() {
        appNameView = (TextView) findViewById(R.id.tv_chat_app_name);
        headView2 = (CustomHeadView) findViewById(R.id.iv_chat_user_icon);
        headView2.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_chat_app_icon).setVisibility(View.GONE);
    }

    @Override
    protected final void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSetUpView() {
        try {
            // 名片用户信息
            userBean = UserBean.getDefaultUser();
            // If reading the attribute throws, the card shows the default user.
            JSONObject userObject = message.getJSONObjectAttribute("user_card_info");
            // An attribute that exists but is empty, or that GsonUtils turns into null, leaves the
            // default user in place.
            if (userObject != null && !TextUtils.isEmpty(userObject.toString())) {
                UserBean appinfo = GsonUtils.fromJson(userObject.toString(), UserBean.class);
                if (appinfo != null) {
                    userBean = appinfo;
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        headView2.setUser(userBean);
        appNameView.setText(userBean.getName());

        // Inherited from TextChatRow: shows send progress for outgoing cards and sends a read
        // receipt for incoming single-chat cards.
        updateStatus();
    }

    @Override
    protected final void onBubbleClick() {
        WhistleUtils.showUserInfo(context, userBean);
    }

    @Override
    protected final void showPopupMenu(View v) {

    }
}
