/*
 * Robolectric tests of the plain chat screen for one-to-one and group chats, plus helpers the
 * other chat tests share. seed() loads users, groups and messages into EMServer from JSON. open()
 * starts ChatActivity through WhistleUtils the way another screen would, and idle() drains the
 * main looper. Each test seeds before opening, because the screen reads its conversation on start,
 * and tearDown resets EMServer.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.hyphenate.chat.*;
import com.prirarix.whistle.*;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * The quotes here are single and seed turns them into double ones, so message JSON passed to
	 * seed must use single quotes too; the string stops inside the messages array, which seed
	 * closes.
	 */
	static final String SEED = "{'currentUser':'u1','users':['u1','u2','u3','admin'],"
			+ "'groups':[{'id':'g1','name':'Class 1','owner':'u2','admins':['u3'],'members':['u1','u4']},{'id':'g2','name':'Other','owner':'u3','members':['u2']}],'messages':[";

	/** Seeds the IM stand-in with users u1 (signed in), u2, u3, admin, group g1 and the messages. */
	public static void seed(String messages) throws Exception {
		// An empty argument yields an empty messages array.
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
		// Replays the intent WhistleUtils started into a ChatActivity, then idles so the messages
		// are loaded before returning.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		idle();
		return chat;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View withText(Activity activity, String text) {
		return TestSupport.text(activity.getWindow().getDecorView(), text);
	}

	@After
	public void tearDown() {
		EMServer.reset();
	}

	private static String text(EMMessage message) {
		return ((EMTextMessageBody) message.getBody()).getMessage();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// Idling lets the send and the list refresh finish before the caller asserts.
		idle();
	}

	@Test
	public void oneToOneChatShowsSendsAndResends() throws Exception {
		// Seeded out of time order; the list orders by time, so "first" at time 1 is row 0.
		seed("{'from':'u1','to':'u2','time':2,'text':'second'},{'from':'u2','to':'u1','time':1,'text':'first'}");
		ChatActivity chat = open(false, "u2");
		ListView list = chat.findViewById(R.id.list);
		assertEquals("first", text((EMMessage) list.getAdapter().getItem(0)));
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation("u2");
		// Opening the chat marks the conversation read.
		assertEquals(0, conversation.getUnreadMsgCount());

		send(chat, "hello");
		List<EMMessage> messages = conversation.getAllMessages();
		// The sent message follows the two seeded ones at index 2, and the input is cleared.
		assertEquals("hello", text(messages.get(2)));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// While disconnected the send fails and row 3 shows its status icon; after reconnecting,
		// tapping it and confirming resends in place, so the icon hides and the count stays 4.
		EMServer.setConnected(false);
		send(chat, "again");
		View status = list.getChildAt(3).findViewById(R.id.msg_status);
		assertEquals(View.VISIBLE, status.getVisibility());
		EMServer.setConnected(true);
		status.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.msg_status).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void groupChatShowsItsMessagesAndOpensDetails() throws Exception {
		seed("{'from':'u2','to':'g1','text':'to all'},{'from':'u2','to':'u1','text':'private'}");
		ChatActivity chat = open(true, "g1");
		ListView list = chat.findViewById(R.id.list);
		// Only the group message shows, since the private one belongs to another conversation.
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(withText(chat, "Class 1"));
		send(chat, "hi all");
		assertEquals(EMMessage.ChatType.GroupChat, ((EMMessage) list.getAdapter().getItem(1)).getChatType());

		// The details action opens UserGroupDetailActivity with the group id and
		// KEY_from_chat_group set to true.
		withText(chat, chat.getString(R.string.chat_details)).performClick();
		Intent details = shadowOf(chat).getNextStartedActivity();
		assertEquals("com.prirarix.whistle.module.chat.view.UserGroupDetailActivity", details.getComponent().getClassName());
		assertEquals("g1", details.getStringExtra("groupId"));
		assertTrue(details.getBooleanExtra("KEY_from_chat_group", false));
	}
}
