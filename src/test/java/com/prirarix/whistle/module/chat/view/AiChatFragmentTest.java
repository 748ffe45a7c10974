/*
 * Robolectric tests of the AI service chat, which is the ChatActivity that
 * WhistleUtils.openAiService opens on the "admin" conversation. Each test loads the school data
 * and an empty message list, then registers a Bus subscriber on the default EventBus. It opens the
 * screen with open() and then waits on the admin conversation's message count with waitFor(),
 * because replies arrive asynchronously. State shared between steps lives in EMServer,
 * SharedPreferences and the QuestionTipPopup singleton. tearDown destroys every opened controller,
 * resets EMServer and unregisters the bus, so each test starts clean.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.hyphenate.chat.*;
import com.hyphenate.easeui.utils.QuestionTipPopup;
import com.prirarix.baselib.util.SpUtils;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.whistle.*;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.utils.UrlHelper;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiChatFragmentTest {
	/**
	 * Every controller made by open(), kept so tearDown can take each through pause, stop and
	 * destroy; a test that destroys one itself removes it from here first, so it is not destroyed
	 * twice.
	 */
	private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();
	/**
	 * Collects what the screen posts; it is registered in setUp and unregistered in tearDown, so
	 * one test's events never reach another.
	 */
	private final Bus bus = new Bus();

	/** What the screen posts on the event bus. */
	public static class Bus {
		/**
		 * Events in posting order; assertions compare the whole list or only its last entry.
		 */
		final List<Object> posted = new ArrayList<>();

		/**
		 * Receives the messages the screen posts, such as the question the user just sent.
		 */
		@Subscribe
		public void onMessage(EMMessage message) {
			posted.add(message);
		}

		/**
		 * Receives Long posts; a SpanActionBean with time '90' arrives here as 90000, the seconds
		 * turned into milliseconds.
		 */
		@Subscribe
		public void onTime(Long time) {
			posted.add(time);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The school data must be in place before seeding, and the empty argument seeds no
		// messages, so the first admin message is always the welcome.
		TestSupport.school();
		ChatActivityTest.seed("");
		// Registering before open() matters, or events posted while the screen starts up would be
		// missed.
		EventBus.getDefault().register(bus);
	}

	@After
	public void tearDown() {
		// Runs each screen to the end of its lifecycle, so its fragment and popup do not outlive
		// the test.
		opened.forEach(controller -> controller.pause().stop().destroy());
		EMServer.reset();
		EventBus.getDefault().unregister(bus);
	}

	/** The AI chat as openAiService opens it from another screen, with extra arguments. */
	ChatActivity open(Bundle extras) {
		// openAiService only starts an intent, so a plain started activity acts as the caller; the
		// intent it started is then replayed into a ChatActivity controller.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WhistleUtils.openAiService(from);
		// putExtras adds the test's draft arguments on top of those openAiService sets.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity().putExtras(extras)).setup();
		opened.add(controller);
		// Drains the main looper so start-up work, such as queuing the welcome, runs before the
		// screen is returned.
		ChatActivityTest.idle();
		return controller.get();
	}

	static List<EMMessage> messages() {
		// The conversation is null until its first message exists, so an empty list stands for it
		// then.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
		return conversation == null ? new ArrayList<>() : conversation.getAllMessages();
	}

	static AiChatFragment fragment(ChatActivity chat) {
		// Assumes the chat fragment is the first one in the activity's manager.
		return (AiChatFragment) chat.getSupportFragmentManager().getFragments().get(0);
	}

	static PopupWindow popup() {
		// Reads the singleton's private popupWindow, which is null until a tip list has been
		// shown.
		return ReflectionHelpers.getField(QuestionTipPopup.getInstance(), "popupWindow");
	}

	/** Types into the input and lets the given time pass. */
	static void type(ChatActivity chat, String text, long millis) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		// Advancing the clock by millis lets the input's delayed search fire when given
		// AnanEditText.TIME_OUT; 0 only runs work already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the admin conversation holds n messages; the es_id of the message at n - 1. */
	static String waitFor(int n) throws InterruptedException {
		// Waits for at least n, and the exact check after it fails if more arrived, such as an
		// unwanted second welcome.
		TestSupport.idleUntil(() -> messages().size() >= n);
		assertEquals(n, messages().size());
		// Index n - 1 is the newest message; "" means it carries no es_id.
		return messages().get(n - 1).getStringAttribute("es_id", "");
	}

	static void assertQuestion(EMMessage message, int type, String id) {
		// The defaults -1 and null stand for an absent attribute, so checking (0, null) proves the
		// type was set to 0 while no id was set.
		assertEquals(type, message.getIntAttribute("key_question_type", -1));
		assertEquals(id, message.getStringAttribute("key_question_id", null));
	}

	@Test
	public void opensFromServiceAndUrlAndWelcomesOnceInTenMinutes() throws Exception {
		// The first open, with no welcome time stored, adds one welcome and stores the time.
		ChatActivity chat = open(new Bundle());
		assertEquals("admin", fragment(chat).toChatUsername);
		waitFor(1);
		// Opens within ten minutes of this stored time add no welcome.
		long saved = SpUtils.getLong(chat, "sp_key_ai_service_welcome_last_time");
		assertTrue(saved > 0);
		// The second open comes right away and adds nothing, which the exact count of waitFor(2)
		// below confirms.
		open(new Bundle());
		// Moving the stored time back by 600000 ms, ten minutes, makes the next open welcome
		// again.
		SpUtils.putLong(chat, "sp_key_ai_service_welcome_last_time", saved - 600000L);
		open(new Bundle());
		waitFor(2);
		// A real sleep plus an idle gives a stray third message time to arrive, so the count of 2
		// means something.
		SystemClock.sleep(300);
		ChatActivityTest.idle();
		assertEquals(2, messages().size());
		// A link to the AI service path opens the same chat, flagged with EXTRA_AI_SERVICE and
		// userId admin.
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
		// Sending empty input only shows the content_input_null toast.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.content_input_null), ShadowToast.getTextOfLatestToast());
		type(chat, "library", 0);
		chat.findViewById(R.id.btn_send).performClick();
		// The list is now the welcome, the question, and the answer card whose es_id es_q2 is the
		// server's match for "library".
		assertEquals("es_q2", waitFor(3));
		EMMessage asked = messages().get(1), card = messages().get(2);
		assertEquals("library", ((EMTextMessageBody) asked.getBody()).getMessage());
		assertQuestion(asked, 0, null);
		// Only the sent question is posted on the bus, not the card.
		assertEquals(Collections.singletonList(asked), bus.posted);
		assertEquals(1, card.getIntAttribute("feedback", 0));
		ChatActivityTest.idle();
		// The card shows both the matched question and its answer.
		assertNotNull(ChatActivityTest.withText(chat, "Where is the library?"));
		assertNotNull(ChatActivityTest.withText(chat, "Building 3, open 8:00 to 22:00"));
	}

	@Test
	public void sendSuccessAnswersPickedIgnoresOthers() throws Exception {
		AiChatFragment fragment = fragment(open(new Bundle()));
		waitFor(1);
		// A message without question attributes draws no answer.
		fragment.sendSuccess(EMMessage.createTxtSendMessage("library", "admin"));
		EMMessage picked = EMMessage.createTxtSendMessage("How do I change my email password?", "admin");
		picked.setAttribute("key_question_type", 1);
		picked.setAttribute("key_question_id", "q3");
		fragment.sendSuccess(picked);
		// A count of 2 (the welcome, then answer es_q3) shows that only the picked question drew a
		// reply, and neither passed message entered the conversation here.
		assertEquals("es_q3", waitFor(2));
	}

	@Test
	public void tipsShowInOrderHighlightedAndTapSendsPickedQuestion() throws Exception {
		ChatActivity chat = open(new Bundle());
		waitFor(1);
		// The spaces around the word do not stop the match, and waiting TIME_OUT lets the delayed
		// search run.
		type(chat, " password ", AnanEditText.TIME_OUT);
		TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
		LinearLayout items = (LinearLayout) ((ViewGroup) popup().getContentView()).getChildAt(0);
		// Two matches in server order, each followed by the "|" that texts() adds.
		assertEquals("How do I change my email password?|How do I reset my campus card password?|", GroupScreensTest.texts(items));
		TextView top = items.getChildAt(0).findViewById(R.id.item_name);
		ForegroundColorSpan[] spans = ((Spanned) top.getText()).getSpans(0, top.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(25, ((Spanned) top.getText()).getSpanStart(spans[0]));
		// Dividers sit between rows, so only the last row hides its own.
		assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.divider).getVisibility());
		assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.divider).getVisibility());
		// Tapping a tip closes the popup, clears the input and sends that question with type 1 and
		// id q3, which es_q3 answers.
		items.getChildAt(0).performClick();
		assertFalse(popup().isShowing());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals("es_q3", waitFor(3));
		assertQuestion(messages().get(1), 1, "q3");
		type(chat, "library", AnanEditText.TIME_OUT);
		TestSupport.idleUntil(() -> popup().isShowing());
		// Blank input hides the popup.
		type(chat, "  ", AnanEditText.TIME_OUT);
		assertFalse(popup().isShowing());
		type(chat, "library", AnanEditText.TIME_OUT);
		TestSupport.idleUntil(() -> popup().isShowing());
		// Pausing dismisses the popup, and resuming leaves the controller in a state tearDown can
		// pause again.
		opened.get(0).pause();
		assertFalse(popup().isShowing());
		opened.get(0).resume();
	}

	@Test
	public void draftArgumentsAreSentHalfASecondAfterOpening() throws Exception {
		Bundle draft = new Bundle();
		// chat_draft with send_directly sends the draft 500 ms after opening, as typed text with
		// type 0 and no id.
		draft.putString("chat_draft", "library");
		draft.putBoolean("send_directly", true);
		open(draft);
		waitFor(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Three messages: the welcome, the draft and its answer.
		waitFor(3);
		assertQuestion(messages().get(1), 0, null);
		// Adding question_id makes the draft go out as a picked question, type 1 with that id.
		draft.putString("question_id", "q1");
		// Removed from opened before being destroyed, so tearDown does not destroy it twice.
		opened.remove(0).pause().stop().destroy();
		open(draft);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The second open within ten minutes adds no welcome, so the draft and its answer are
		// messages 4 and 5.
		assertEquals("es_q1", waitFor(5));
		assertQuestion(messages().get(3), 1, "q1");
	}

	@Test
	public void resendAndTimeSpanAction() throws Exception {
		ChatActivity chat = open(new Bundle());
		waitFor(1);
		// With the connection down the send fails, and the message stays in the list with status
		// FAIL.
		EMServer.setConnected(false);
		type(chat, "library", 0);
		chat.findViewById(R.id.btn_send).performClick();
		ChatActivityTest.idle();
		EMMessage failed = messages().get(1);
		assertEquals(EMMessage.Status.FAIL, failed.status());
		EMServer.setConnected(true);
		ListView list = chat.findViewById(R.id.list);
		// The last row's status icon offers a resend; confirming resends the same EMMessage
		// object, which turns SUCCESS and draws an answer.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.msg_status).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(3);
		assertEquals(EMMessage.Status.SUCCESS, failed.status());
		// actionType 3 with time '90' makes the screen post 90000 ms on the bus and finish.
		EventBus.getDefault().post(new Gson().fromJson("{'actionType':3,'time':'90'}", SpanActionBean.class));
		assertEquals(90000L, bus.posted.get(bus.posted.size() - 1));
		assertTrue(chat.isFinishing());
	}
}
