package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    static final String SEED = "{'currentUser':'u1','users':['u1','u2','u3','admin'],"
            + "'groups':[{'id':'g1','name':'Class 1','owner':'u2','admins':['u3'],'members':['u1','u4']},{'id':'g2','name':'Other','owner':'u3','members':['u2']}],'messages':[";

    /** Seeds the IM stand-in with users u1 (signed in), u2, u3, admin, group g1 and the messages. */
    public static void seed(String messages) throws Exception {
        EMServer.seed(new ByteArrayInputStream((SEED + messages + "]}").replace('\'', '"').getBytes("UTF-8")));
    }

    /** The chat screen that WhistleUtils opens from another screen. */
    public static ChatActivity open(boolean group, String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (group) {
            WhistleUtils.startGroupChat(from, id);
        } else {
            WhistleUtils.startChat(from, id, "Li", "boy");
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return chat;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that the test takes, depth first. */
    public static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @After
    public void tearDown() {
        EMServer.reset();
    }

    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    @Test
    public void oneToOneChatShowsSendsAndResends() throws Exception {
        seed("{'id':'m2','from':'u1','to':'u2','time':2000,'text':'second'},{'id':'m1','from':'u2','to':'u1','time':1000,'text':'first'}");
        ChatActivity chat = open(false, "u2");
        ListView list = chat.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", text((EMMessage) list.getAdapter().getItem(0)));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("u2").getUnreadMsgCount());

        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("hello");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation("u2").getAllMessages();
        assertEquals("hello", text(messages.get(2)));
        assertEquals(EMMessage.Status.SUCCESS, messages.get(2).status());
        assertEquals("", input.getText().toString());

        EMServer.setConnected(false);
        input.setText("again");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        EMMessage failed = EMClient.getInstance().chatManager().getConversation("u2").getAllMessages().get(3);
        assertEquals(EMMessage.Status.FAIL, failed.status());
        View status = list.getChildAt(3).findViewById(R.id.msg_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        EMServer.setConnected(true);
        status.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(EMMessage.Status.SUCCESS, failed.status());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.msg_status).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void groupChatShowsItsMessagesAndOpensDetails() throws Exception {
        seed("{'id':'g','from':'u2','to':'g1','text':'to all'},{'id':'p','from':'u2','to':'u1','text':'private'}");
        ChatActivity chat = open(true, "g1");
        ListView list = chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(withText(chat, "Class 1") != null);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi all");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        EMMessage sent = (EMMessage) list.getAdapter().getItem(1);
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(EMMessage.Status.SUCCESS, sent.status());

        withText(chat, chat.getString(R.string.chat_details)).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.prirarix.whistle.module.chat.view.UserGroupDetailActivity", details.getComponent().getClassName());
        assertEquals("g1", details.getStringExtra("groupId"));
        assertTrue(details.getBooleanExtra("KEY_from_chat_group", false));
    }
}
