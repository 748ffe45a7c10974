package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.prirarix.baselib.util.SpUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.utils.UrlHelper;

import com.google.gson.Gson;
import com.prirarix.baselib.widget.AnanEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiChatFragmentTest {
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();
    private final Bus bus = new Bus();

    /** What the screen posts on the event bus. */
    public static class Bus {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void onMessage(EMMessage message) {
            posted.add(message);
        }

        @Subscribe
        public void onTime(Long time) {
            posted.add(time);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.school();
        ChatActivityTest.seed("");
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        for (ActivityController<ChatActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        EMServer.reset();
        EventBus.getDefault().unregister(bus);
    }

    /** The AI chat as openAiService opens it from another screen, with extra arguments. */
    private ChatActivity open(Bundle extras) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.openAiService(from);
        Intent intent = shadowOf(from).getNextStartedActivity().putExtras(extras);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        ChatActivityTest.idle();
        return controller.get();
    }

    private static List<EMMessage> messages() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
        return conversation == null ? new ArrayList<>() : conversation.getAllMessages();
    }

    private static AiChatFragment fragment(ChatActivity chat) {
        return (AiChatFragment) chat.getSupportFragmentManager().getFragments().get(0);
    }

    private static PopupWindow popup() {
        return ReflectionHelpers.getField(QuestionTipPopup.getInstance(), "popupWindow");
    }

    /** Types into the input and lets typing pause. */
    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AnanEditText.TIME_OUT));
    }

    private static void assertQuestion(EMMessage message, int type, String id) {
        assertEquals(type, message.getIntAttribute("key_question_type", -1));
        assertEquals(id, message.getStringAttribute("key_question_id", null));
    }

    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /** Waits until the admin conversation holds n messages. */
    private static void waitFor(int n) throws InterruptedException {
        TestSupport.idleUntil(() -> messages().size() >= n);
        assertEquals(n, messages().size());
    }

    @Test
    public void opensFromServiceAndUrlAndWelcomesOnceInTenMinutes() throws Exception {
        ChatActivity chat = open(new Bundle());
        assertEquals("admin", fragment(chat).toChatUsername);
        waitFor(1);
        long saved = SpUtils.getLong(chat, "sp_key_ai_service_welcome_last_time");
        assertTrue(saved > 0);
        open(new Bundle());
        SpUtils.putLong(chat, "sp_key_ai_service_welcome_last_time", saved - 600000L);
        open(new Bundle());
        waitFor(2);
        SystemClock.sleep(300);
        ChatActivityTest.idle();
        assertEquals(2, messages().size());

        UrlHelper.openUrl(chat, "http://127.0.0.1/op/ai/service?from=portal");
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ChatActivity.EXTRA_AI_SERVICE, false));
        assertEquals("admin", next.getStringExtra("userId"));
    }

    @Test
    public void askPostsSentQuestionAndAnswerComesAsKnowledgeCard() throws Exception {
        ChatActivity chat = open(new Bundle());
        waitFor(1);
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.content_input_null), ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("library");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(3);
        EMMessage asked = messages().get(1);
        assertEquals("library", text(asked));
        assertEquals(0, asked.getIntAttribute("key_question_type", -1));
        assertEquals(Collections.singletonList(asked), bus.posted);
        EMMessage card = messages().get(2);
        assertEquals("Where is the library?", text(card));
        assertEquals("es_q2", card.getStringAttribute("es_id", ""));
        assertEquals(1, card.getIntAttribute("feedback", 0));
        ChatActivityTest.idle();
        assertTrue(ChatActivityTest.withText(chat, "Where is the library?") != null);
        assertTrue(ChatActivityTest.withText(chat, "Building 3, open 8:00 to 22:00") != null);
    }

    @Test
    public void sendSuccessSearchesTypedAnswersPickedIgnoresOthers() throws Exception {
        AiChatFragment fragment = fragment(open(new Bundle()));
        waitFor(1);
        EMMessage plain = EMMessage.createTxtSendMessage("library", "admin");
        fragment.sendSuccess(plain);
        EMMessage picked = EMMessage.createTxtSendMessage("How do I change my email password?", "admin");
        picked.setAttribute("key_question_type", 1);
        picked.setAttribute("key_question_id", "q3");
        fragment.sendSuccess(picked);
        waitFor(2);
        assertEquals("es_q3", messages().get(1).getStringAttribute("es_id", ""));
        EMMessage typed = EMMessage.createTxtSendMessage("password", "admin");
        typed.setAttribute("key_question_type", 0);
        fragment.sendSuccess(typed);
        waitFor(3);
        assertEquals("es_q1", messages().get(2).getStringAttribute("es_id", ""));
    }

    @Test
    public void tipsShowInOrderHighlightedAndTapSendsPickedQuestion() throws Exception {
        ActivityController<ChatActivity> controller;
        ChatActivity chat = open(new Bundle());
        controller = opened.get(0);
        waitFor(1);
        type(chat, " password ");
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        LinearLayout items = (LinearLayout) ((ViewGroup) popup().getContentView()).getChildAt(0);
        assertEquals(2, items.getChildCount());
        TextView top = items.getChildAt(0).findViewById(R.id.item_name);
        assertEquals("How do I change my email password?", top.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) top.getText()).getSpans(0, top.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(25, ((Spanned) top.getText()).getSpanStart(spans[0]));
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.divider).getVisibility());
        assertEquals("How do I reset my campus card password?", ((TextView) items.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.divider).getVisibility());

        items.getChildAt(0).performClick();
        assertFalse(popup().isShowing());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        waitFor(3);
        assertQuestion(messages().get(1), 1, "q3");
        assertEquals("es_q3", messages().get(2).getStringAttribute("es_id", ""));

        type(chat, "library");
        TestSupport.idleUntil(() -> popup().isShowing());
        type(chat, "  ");
        assertFalse(popup().isShowing());
        type(chat, "library");
        TestSupport.idleUntil(() -> popup().isShowing());
        controller.pause();
        assertFalse(popup().isShowing());
        controller.resume();
    }

    @Test
    public void draftArgumentsAreSentHalfASecondAfterOpening() throws Exception {
        Bundle draft = new Bundle();
        draft.putString("chat_draft", "library");
        draft.putBoolean("send_directly", true);
        open(draft);
        waitFor(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(3);
        assertEquals(0, messages().get(1).getIntAttribute("key_question_type", -1));
        draft.putString("question_id", "q1");
        opened.remove(0).pause().stop().destroy();
        open(draft);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(5);
        assertQuestion(messages().get(3), 1, "q1");
        assertEquals("es_q1", messages().get(4).getStringAttribute("es_id", ""));
    }

    @Test
    public void spanActionsAndResend() throws Exception {
        ChatActivity chat = open(new Bundle());
        waitFor(1);
        EventBus.getDefault().post(new Gson().fromJson("{'actionType':2,'text':'Where is the library?','questionId':'q2'}", SpanActionBean.class));
        waitFor(3);
        assertQuestion(messages().get(1), 1, "q2");
        assertEquals("es_q2", messages().get(2).getStringAttribute("es_id", ""));

        EMServer.setConnected(false);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("library");
        chat.findViewById(R.id.btn_send).performClick();
        ChatActivityTest.idle();
        EMMessage failed = messages().get(3);
        assertEquals(EMMessage.Status.FAIL, failed.status());
        EMServer.setConnected(true);
        ListView list = chat.findViewById(R.id.list);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.msg_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(5);
        assertEquals(EMMessage.Status.SUCCESS, failed.status());

        EventBus.getDefault().post(new Gson().fromJson("{'actionType':3,'time':'90'}", SpanActionBean.class));
        assertEquals(90000L, bus.posted.get(bus.posted.size() - 1));
        assertTrue(chat.isFinishing());
    }
}
