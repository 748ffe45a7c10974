/*
 * Opens ChatActivity on conversations seeded into EMServer, using open, seed and idle from
 * ChatActivityTest, and checks what each message row shows and does. Rows covered include text
 * with emoji and links, user cards, guides, images, voice playback and sending state, plus the
 * long-press menu and admin feedback. The very tall screen qualifier lets every seeded row be laid
 * out at once. That keeps a ListView child index equal to the message's position, which row(i)
 * relies on.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import com.hyphenate.chat.*;
import com.prirarix.whistle.*;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.VoiceUtils;
import com.prirarix.whistle.module.chat.view.*;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.ImageIO;

import static com.prirarix.whistle.TestSupport.find;
import static com.prirarix.whistle.module.chat.view.ChatActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ChatRowTest {
	private static final int GONE = View.GONE, VISIBLE = View.VISIBLE;
	private final EMChatManager im = EMClient.getInstance().chatManager();
	private ChatActivity chat;

	@After
	public void tearDown() {
		VoiceUtils.stop();
		EMServer.reset();
	}

	private void chat(String user) {
		chat = open(false, user);
	}

	private AbstractWhistleChatRow row(int i) {
		// A child index, which matches the adapter position only while the list is scrolled to the
		// top.
		return (AbstractWhistleChatRow) ((ListView) chat.findViewById(R.id.list)).getChildAt(i);
	}

	private View view(int row, int id) {
		return row(row).findViewById(id);
	}

	private void states(int row, int... idAndVisibility) {
		// Arguments come in (view id, expected visibility) pairs, e.g. states(4,
		// R.id.iv_unread_voice, VISIBLE).
		for (int i = 0; i < idAndVisibility.length; i += 2) {
			assertEquals(idAndVisibility[i + 1], view(row, idAndVisibility[i]).getVisibility());
		}
	}

	private View menu(int row, int entry) {
		// A long click on the bubble opens the row's popup, and the entry is looked up inside it.
		view(row, R.id.bubble).performLongClick();
		return row(row).popupWindow.getContentView().findViewById(entry);
	}

	@Test
	public void eachMessageGetsItsRowAndItsJob() throws Exception {
		SchoolService school = TestSupport.school();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200x100 PNG served at files/chat.png gives the admin image row a 2:1 picture to scale.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		school.files.put("chat.png", png.toByteArray());
		// Gives /tmp/v.amr a 30000 ms duration, so the voice row can start playing it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/v.amr"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Rows in seed order: 0 text, 1 card, 2 guide, 3 image, 4 voice "v", 5 outgoing in
		// progress, 6 voice, 7 bad action_info. The final admin image is opened later in its own
		// chat.
		seed("{'id':'t','from':'u2','to':'u1','time':1,'text':'hi [):] http://127.0.0.1/x'},"
				+ "{'from':'u2','to':'u1','time':2,'attributes':{'user_card_info':{'name':'Wang','head':''}}},"
				+ "{'from':'u2','to':'u1','time':3,'text':'Guide','attributes':{'url':'http://127.0.0.1/d','action_info':["
				+ "{'type':'process','title':'P','content':['a','b']},{'type':'text','title':'T','content':'x'},"
				+ "{'type':'hyperlink','title':'L','content':{'url':'http://127.0.0.1/l'}},{'type':'app','title':'A'},{'type':'pic','title':'P2'}]}},"
				+ "{'from':'u2','to':'u1','time':4,'type':'IMAGE','localUrl':'/tmp/none.png','remoteUrl':'http://127.0.0.1/none.png'},"
				+ "{'id':'v','from':'u2','to':'u1','time':5,'type':'VOICE','localUrl':'/tmp/v.amr','length':30},"
				+ "{'from':'u1','to':'u2','time':6,'text':'wait','status':'INPROGRESS'},{'from':'u2','to':'u1','time':7,'type':'VOICE','length':2},"
				+ "{'from':'u2','to':'u1','time':8,'text':'Bad','attributes':{'action_info':'x'}},"
				+ "{'from':'admin','to':'u1','type':'IMAGE','remoteUrl':'" + school.url("files/chat.png") + "'}");
		chat("u2");
		Spanned text = (Spanned) ((TextView) view(0, R.id.tv_chatcontent)).getText();
		// The text row turns its emoji code into one ImageSpan and its link into one URLSpan.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(im.getMessage("t").isAcked());
		// The outgoing in-progress row shows its spinner with the status icon hidden.
		states(5, R.id.progress_bar, VISIBLE, R.id.msg_status, GONE);

		assertEquals("Wang", ((TextView) view(1, R.id.tv_chat_app_name)).getText().toString());
		view(1, R.id.bubble).performClick();
		assertEquals("Wang", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Five action_info entries produce four child views in the guide's container.
		assertEquals(4, ((ViewGroup) ((ViewGroup) view(2, R.id.center_container)).getChildAt(0)).getChildCount());
		view(2, R.id.btn_see_detail).performClick();
		assertEquals("http://127.0.0.1/d", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
		ListView list = chat.findViewById(R.id.list);
		// Rebinding row 2's view to position 7, whose action_info is not a list, must empty the
		// container, so no entries remain from the earlier binding.
		list.getAdapter().getView(7, row(2), list);
		assertEquals(0, ((ViewGroup) view(2, R.id.center_container)).getChildCount());

		view(3, R.id.bubble).performClick();
		Intent browse = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		// The local file is missing, so the browser is given the remote URL.
		assertEquals("[http://127.0.0.1/none.png]", browse.getStringArrayListExtra("images").toString());

		assertEquals("30\"", ((TextView) view(4, R.id.tv_length)).getText().toString());
		states(4, R.id.iv_unread_voice, VISIBLE);
		view(4, R.id.bubble).performClick();
		idle();
		assertEquals("v", VoiceUtils.playingMsgId);
		// Removing a different voice row from the list leaves playback of "v" running.
		list.removeViewInLayout(row(6));
		assertEquals("v", VoiceUtils.playingMsgId);
		assertTrue(im.getMessage("v").isListened());
		assertTrue(((ImageView) view(4, R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
		// A second click on the playing row stops it and ends the animation.
		view(4, R.id.bubble).performClick();
		idle();
		assertNull(VoiceUtils.playingMsgId);
		assertFalse(((ImageView) view(4, R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);

		chat("admin");
		ImageView image = (ImageView) view(0, R.id.image);
		TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The 200x100 image is shown 120 dp wide with its height halved, keeping the 2:1 ratio.
		assertEquals(Math.round(120 * chat.getResources().getDisplayMetrics().density), bitmap.getWidth());
		assertEquals(bitmap.getWidth() / 2, bitmap.getHeight());
	}

	@Test
	public void aLateDecodeLeavesTheReboundImageRowAlone() throws Exception {
		List<Runnable> decodes = new ArrayList<>();
		// Collects decode tasks instead of running them, so a decode can be finished after its row
		// has been reused.
		ShadowPausedAsyncTask.overrideExecutor(decodes::add);
		File png = File.createTempFile("late", ".png");
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		seed("{'from':'u1','to':'u2','time':1,'type':'IMAGE','localUrl':'" + png + "'},{'from':'u1','to':'u2','time':2,'type':'IMAGE','localUrl':'/tmp/none.png'}");
		chat("u2");
		ListView list = chat.findViewById(R.id.list);
		// Row 0 is rebound to the missing-file message before the first image's decode completes.
		// The late result must not appear in it.
		list.getAdapter().getView(1, row(0), list);
		decodes.forEach(Runnable::run);
		idle();
		assertFalse(((ImageView) view(0, R.id.image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void longPressMenuCopiesRepliesSwitchesSpeakerAndDeletes() throws Exception {
		// The text holds U+2005 after "@Li". Copying drops it, giving "@Li hi", while forwarding
		// keeps the original text.
		seed("{'from':'u2','to':'u1','time':1,'text':'@Li\u2005 hi'},{'id':'n','from':'u2','to':'u1','time':2,'text':'notice','attributes':{'msg_type':1}},"
				+ "{'from':'u2','to':'u1','time':3,'type':'VOICE','length':3},{'from':'u2','to':'g1','text':'group'},{'id':'o','from':'u3','to':'u1','text':'only'}");
		List<Intent> heard = TestSupport.heard("chat_message_delete", "conversation_removed");
		chat("u2");
		assertEquals(VISIBLE, menu(0, R.id.popup_delete).getVisibility());
		assertEquals(GONE, menu(0, R.id.popup_voice_model_change_tv).getVisibility());
		menu(0, R.id.popup_copy).performClick();
		assertEquals("@Li hi", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// A notice (msg_type 1) offers no copy. A voice row offers no reply but has the speaker
		// toggle, which the text row hides.
		assertEquals(GONE, menu(1, R.id.popup_copy).getVisibility());

		assertEquals(GONE, menu(2, R.id.popup_item_reply).getVisibility());
		TextView speaker = (TextView) menu(2, R.id.popup_voice_model_change_tv);
		assertEquals(chat.getString(R.string.play_with_speaker_phone), speaker.getText().toString());
		speaker.performClick();
		// The toggle switches the speaker setting off.
		assertFalse(new IMSettingManager(chat).isSpeakerOn());

		// Reply opens the contact picker. Choosing "Class 1" forwards the message into g1 as a
		// group chat.
		menu(0, R.id.popup_item_reply).performClick();
		Intent reply = shadowOf(chat).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), reply.getComponent().getClassName());
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, reply).setup().get();
		ListView conversations = (ListView) find(contacts.getWindow().getDecorView(), v -> v instanceof ListView);
		int at = 0;
		while (!"Class 1".equals(conversations.getItemAtPosition(at))) {
			at++;
		}
		conversations.performItemClick(null, at, at);
		idle();
		List<EMMessage> group = im.getConversation("g1").getAllMessages();
		EMMessage forwarded = group.get(group.size() - 1);
		assertEquals("@Li\u2005 hi", ((EMTextMessageBody) forwarded.getBody()).getMessage());
		assertEquals(EMMessage.ChatType.GroupChat, forwarded.getChatType());

		menu(1, R.id.popup_delete).performClick();
		idle();
		assertNull(im.getMessage("n"));
		// Deleting notice "n" removes it from the store and leaves two rows.
		assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		chat("u3");
		menu(0, R.id.popup_delete).performClick();
		idle();
		// Deleting the only message of u3 removes that conversation as well.
		assertNull(im.getConversation("u3"));
		String said = "";
		for (Intent intent : heard) {
			// substring(21) strips the 21-character "com.prirarix.whistle." prefix. The order
			// shows conversation_removed, with no data, is heard before the second message
			// deletion.
			said += intent.getAction().substring(21) + " " + intent.getStringExtra("data") + ", ";
		}
		assertEquals("chat_message_delete n, conversation_removed null, chat_message_delete o, ", said);
	}

	@Test
	public void adminMessagesOfferFeedbackAndNoDelete() throws Exception {
		SchoolService school = TestSupport.school();
		// The feedback attribute adds like/dislike buttons. An android_custom_liked of 2 leaves
		// only dislike, 3 leaves neither. Messages without feedback, or sent by u1, hide the whole
		// bar.
		seed("{'id':'a1','from':'admin','to':'u1','time':1,'text':'answer','attributes':{'feedback':1,'es_id':'e1'}},"
				+ "{'from':'admin','to':'u1','time':2,'text':'no feedback'},"
				+ "{'from':'admin','to':'u1','time':3,'text':'disliked','attributes':{'feedback':1,'android_custom_liked':2}},"
				+ "{'from':'admin','to':'u1','time':4,'text':'other','attributes':{'feedback':1,'android_custom_liked':3}},"
				+ "{'from':'u1','to':'admin','time':5,'text':'question','attributes':{'feedback':1}}");
		chat("admin");
		states(0, R.id.btn_like, VISIBLE, R.id.btn_dislike, VISIBLE);
		assertEquals(GONE, ((View) view(1, R.id.btn_like).getParent()).getVisibility());
		states(2, R.id.btn_like, GONE, R.id.btn_dislike, VISIBLE);
		states(3, R.id.btn_like, GONE, R.id.btn_dislike, GONE);
		assertEquals(GONE, ((View) view(4, R.id.btn_like).getParent()).getVisibility());
		// Admin messages offer no delete entry.
		assertEquals(GONE, menu(0, R.id.popup_delete).getVisibility());

		// Liking waits for the server's thank-you toast. It then stores android_custom_liked 1 on
		// the message, records "1" for es_id e1 on the server, hides dislike and selects like.
		view(0, R.id.image_like).performClick();
		TestSupport.idleUntil(() -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(1, im.getMessage("a1").getIntAttribute("android_custom_liked", 0));
		assertEquals("1", school.data.getAsJsonObject("feedback").get("e1").getAsString());
		states(0, R.id.btn_dislike, GONE);
		assertTrue(view(0, R.id.image_like).isSelected());
	}
}
