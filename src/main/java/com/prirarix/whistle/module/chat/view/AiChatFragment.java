/*
 * Customizes the EaseUI chat screen for a question-answering service. On view creation it
 * registers with the event bus, may request a welcome message, and can auto-send a draft passed in
 * its arguments through DelayedSendRunnable. Outgoing text messages carry a question type
 * attribute: 0 for typed text and 1 for a picked suggested question. When the event bus delivers a
 * sent message to sendSuccess, that type picks the search or the answer endpoint. Typing pauses in
 * the input menu start tip lookups through TipSearchWatcher, and a picked tip comes back into
 * onActionClick.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.hyphenate.easeui.widget.EaseChatSimpleInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.baselib.util.SpUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpApiClient.AnswerResultType;
import com.prirarix.whistle.common.http.HttpApiClient.SearchResultType;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpRequestQueue;
import com.prirarix.whistle.common.manager.MessageManager;
import com.prirarix.whistle.common.utils.Analytics;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AiChatFragment extends EaseChatFragment {
    /**
     * Shared with the helper classes in this package so that their logs use the same tag.
     */
    static final String TAG = AiChatFragment.class.getSimpleName();

    public AiChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; sendSuccess and onActionClick only receive
        // events between these two calls.
        EventBusUtils.register(this);
        WhistleUtils.prepare((Context)this.holderAct);
        long lastWelcomeTime = SpUtils.getLong(this.holderAct, "sp_key_ai_service_welcome_last_time");
        // request the welcome message at most once every ten minutes
        if (lastWelcomeTime == 0L || System.currentTimeMillis() - lastWelcomeTime >= 600000L) {
            // The time is stored before the response arrives, so a failed request still blocks
            // another one. For example, a request stored at time t is not repeated on reopening at
            // t+599999 ms, but is repeated at t+600000 ms.
            SpUtils.putLong(this.holderAct, "sp_key_ai_service_welcome_last_time", System.currentTimeMillis());
            WelcomeRequestCallback callback = new WelcomeRequestCallback(this);
            HashMap<String, String> map = new HashMap();
            Type type = new HttpApiClient.WelcomeResultType(HttpApiClient.getInstance()).getType();
            // The parameter map is empty, and WelcomeRequestCallback only logs success, so nothing
            // from the response reaches this fragment.
            HttpRequestQueue.add(new ApiRequest(500003, "m=intelligence&a=get", map, callback, type, HttpRequest.HttpMethod.GET));
        }

        try {
            // If the fragment has no arguments, getArguments() returns null and the resulting
            // exception is caught below, so nothing is auto-sent.
            String chatDraft = this.getArguments().getString("chat_draft", "");
            String questionId = this.getArguments().getString("question_id", "");
            if (this.getArguments().getBoolean("send_directly", false)) {
                // The send runs 500 ms later rather than here, because the chat view is only built
                // by super.onCreateView at the end of this method.
                WhistleApplication.getInstance().getHandler().postDelayed(new DelayedSendRunnable(this, questionId, chatDraft), 500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "send default message error : " + e.getMessage());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        // The menu is assigned before super.initView runs. Its time-out listener is what starts
        // tip searches when typing pauses.
        this.customPrimaryMenu = new EaseChatSimpleInputMenu(this.holderAct);
        ((EaseChatSimpleInputMenu)this.customPrimaryMenu).setTimeOutListener(new TipSearchWatcher(this));
        super.initView();
    }

    @Override
    protected void setUpView() {
        // The helper is installed before super.setUpView, and it supplies message attributes and
        // the custom chat row provider.
        this.setChatFragmentListener(new AiChatFragment.AiChatHelper());
        super.setUpView();
    }

    @Override
    protected void sendTextMessage(String content) {
        // Null and empty content are both treated as empty: a toast is shown and no message is
        // created.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this.holderAct, R.string.content_input_null);
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(content, this.toChatUsername);
            if (message != null) {
                // Type 0 makes sendSuccess send the text to the search endpoint once the message
                // has been sent.
                message.setAttribute("key_question_type", 0);
                message.setMsgTime(System.currentTimeMillis());
                this.sendMessage(message);
            }
        }

    }

    /**
     * Handles EMMessage events on the posting thread, and only outgoing text messages.
     * getIntAttribute throws HyphenateException when the type attribute is missing, for example on
     * messages not built by sendTextMessage or onActionClick. That exception is printed and no
     * request is made. Type 0 sends the text as "term" to search. Type 1 sends only the question
     * id as "answerId" to answer, not the text. Any other value does nothing. Both requests use id
     * 400054.
     */
    @Subscribe
    public void sendSuccess(final EMMessage message) {
        LogUtils.debug(TAG, "sendSuccess: ------------------------ customer --> event : invoke");
        EMMessageBody body = message.getBody();
        if (body instanceof EMTextMessageBody && message.direct() == EMMessage.Direct.SEND) {
            final String text = ((EMTextMessageBody)body).getMessage();
            LogUtils.debug(TAG, "sendSuccess: ------------------------ customer --> event : " + text);

            try {
                switch (message.getIntAttribute("key_question_type")) {
                    case 0:
                        HttpCallback2 callback = new HttpCallback2() {
                            @Override
                            public void onSuccess(ApiRequest request) {
                                LogUtils.debug(AiChatFragment.TAG, "send question success : " + text);
                            }
                        };
                        HashMap<String, String> map = new HashMap();
                        map.put("term", text);
                        Type type = new SearchResultType(HttpApiClient.getInstance()).getType();
                        HttpRequestQueue.add(new ApiRequest(400054, "m=intelligence&a=search", map, callback, type, HttpRequest.HttpMethod.GET));
                        break;
                    case 1:
                        // Falls back to an empty string when the message has no question id, so
                        // the answer request then carries an empty answerId.
                        final String questionId = message.getStringAttribute("key_question_id", "");
                        HttpCallback2 answerCallback = new HttpCallback2() {
                            @Override
                            public void onSuccess(ApiRequest request) {
                                LogUtils.debug(AiChatFragment.TAG, "send answer question success : " + questionId + " --> " + text);
                            }
                        };
                        HashMap<String, String> answerParams = new HashMap();
                        answerParams.put("answerId", questionId);
                        Type answerType = new AnswerResultType(HttpApiClient.getInstance()).getType();
                        HttpRequestQueue.add(new ApiRequest(400054, "m=intelligence&a=answer", answerParams, answerCallback, answerType, HttpRequest.HttpMethod.GET));
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from the event bus and also directly by DelayedSendRunnable and TipItemClickListener.
     * Action 2 sends the bean text as a type 1 message that carries its question id. Action 3
     * posts a time value and closes the host activity. Any other action type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionClick(SpanActionBean bean) {
        switch (bean.getActionType()) {
            case 2:
                EMMessage message = EMMessage.createTxtSendMessage(bean.getText(), this.toChatUsername);
                if (message != null) {
                    message.setAttribute("key_question_type", 1);
                    message.setAttribute("key_question_id", bean.getQuestionId());
                    this.sendMessage(message);
                }
                break;
            case 3:
                // Converts the bean time from seconds to milliseconds, so 90 becomes 90000, and
                // posts it as a Long event.
                Long l = Long.valueOf(bean.getTime()) * 1000L;
                EventBusUtils.getDefault().post(l);
                this.holderAct.finish();
        }

    }

    @Override
    protected void showResendDialog(final EMMessage message) {
        // Only the confirm button resends; the cancel listener is null, so cancelling just closes
        // the dialog.
        WhistleUtils.showConfirmDialog(this.holderAct, R.string.resend, R.string.confirm_resend, R.string.ok, R.string.cancel, true, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiChatFragment.this.resendMessage(message);
            }
        }, null, 2);
    }

    @Override
    public void resendMessage(EMMessage message) {
        // Delegates unchanged to the base class, which is also what the dialog's confirm button
        // reaches.
        super.resendMessage(message);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is a shared instance, so it is closed here so that it does not stay up after
        // this screen is paused.
        QuestionTipPopup.getInstance().dismiss();
    }

    /**
     * Only onSetMessageAttributes and onSetCustomChatRowProvider do any work; the other callbacks
     * are empty or return false.
     */
    final class AiChatHelper implements EaseChatFragment.EaseChatFragmentHelper {
        AiChatHelper() {
        }

        @Override
        public void onSetMessageAttributes(EMMessage message) {
            if (message != null) {
                // Analytics are skipped once the activity is gone or finishing, but the message
                // attributes below are still filled.
                if (AiChatFragment.this.getActivity() != null && !AiChatFragment.this.getActivity().isFinishing()) {
                    Analytics.logEvent(AiChatFragment.this.getActivity(), "013", Analytics.getEventExtra());
                }

                MessageManager.fillMessageAttributes(message);
                String to = message.getTo();
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(to);
                // A missing or empty conversation with the receiver means this is the first message,
                // so listeners are told a conversation was created.
                if (conversation == null || conversation.getAllMessages().isEmpty()) {
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_create_conversation");
                }

            }
        }

        @Override
        public void onEnterToChatDetails() {
        }

        @Override
        public void onAvatarClick(String username) {
        }

        @Override
        public void onAvatarLongClick(String username) {
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {
        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            // Builds a new provider on each call from the current host activity and chat partner.
            return new ChatRowProvider(AiChatFragment.this.holderAct, AiChatFragment.this.toChatUsername);
        }
    }
}
