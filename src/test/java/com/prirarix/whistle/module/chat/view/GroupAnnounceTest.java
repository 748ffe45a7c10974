/*
 * Robolectric tests of group announcements: the list, create and detail screens, run against
 * TestSupport's school data and the groups from GroupScreensTest.seed(). The helpers are
 * statically imported from GroupScreensTest, so activities started here join its started list and
 * are destroyed by its tearDown. publish() fills in the create screen and taps send. The server
 * then stores the announcement in the announces array and a group message is sent. Tests read that
 * array directly to check what was saved.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.ImageView;

import com.google.gson.*;
import com.hyphenate.chat.*;
import com.prirarix.whistle.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import static com.prirarix.whistle.module.chat.view.GroupScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupAnnounceTest {

	/**
	 * The school data's live announces array; adding to it changes what later server reads return.
	 */
	JsonArray announces;

	@Before
	public void setUp() throws Exception {
		announces = TestSupport.school().data.getAsJsonArray("announces");
		seed();
	}

	@After
	public void tearDown() {
		// Reuses GroupScreensTest's cleanup, which destroys every started controller and resets
		// EMServer.
		new GroupScreensTest().tearDown();
	}

	static CreateGroupAnnounceActivity publish(String groupId, String title, String content, boolean image) throws Exception {
		CreateGroupAnnounceActivity a = start(CreateGroupAnnounceActivity.class, group(groupId));
		a.titleEdit.setText(title);
		a.contentEdit.setText(content);
		if (image) {
			// The image is picked before send, so the upload is part of the publish.
			pick(a);
		}
		a.sendView.performClick();
		return a;
	}

	/** Picks a 4x4 PNG through the system's picker. */
	static File pick(CreateGroupAnnounceActivity a) throws Exception {
		// A 4x4 PNG in the cache dir, whose bytes are later compared with the uploaded copy.
		File file = new File(a.getCacheDir(), "notice.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.addImageButton.performClick();
		// Tapping add image starts an ACTION_GET_CONTENT picker for a result, which the test
		// answers with a file Uri.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	@Test
	public void listNewestFirstOpensDetailAndCloses() throws Exception {
		GroupAnnounceListActivity a = start(GroupAnnounceListActivity.class, group("g1").putExtra("intent_is_group_admin", false));
		// The list loads asynchronously; it waits for both of g1's announcements.
		TestSupport.idleUntil(() -> a.adapter.getItemCount() == 2);
		RecyclerView list = a.findViewById(R.id.recyclerView);
		// Newest first by create time, each row giving title, time and content.
		assertEquals("家长会|2024-09-06 10:00:00|周五下午开家长会|开学通知|2024-08-20 09:00:00|9月1日开学|", texts(list));
		// A positive bottom decoration shows that rows are spaced apart.
		assertTrue(list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(0)) > 0);
		// The add button is hidden when intent_is_group_admin is false.
		assertEquals(View.GONE, ChatActivityTest.withText(a, a.getString(R.string.core_announce_add)).getVisibility());
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		// The detail is started for a result, with announceId, groupId and the admin flag passed
		// on.
		assertEquals(AnnounceDetailActivity.class.getName() + " 2 g1 false", detail.getComponent().getClassName() + " "
				+ detail.getStringExtra("announceId") + " " + detail.getStringExtra("groupId") + " " + detail.getBooleanExtra("intent_is_group_admin", true));
		// Destroying the group closes the list.
		EMServer.destroyGroup("g1");
		ChatActivityTest.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void listEmptyAddForAdminReloadOnResultAndRetry() throws Exception {
		GroupAnnounceListActivity a = start(GroupAnnounceListActivity.class, group("g5").putExtra("intent_is_group_admin", true));
		// g5 has no announcements, so the loading view shows the empty text.
		TestSupport.idleUntil(() -> texts(a.actLoadingView).equals("暂无相关内容|"));
		ChatActivityTest.withText(a, a.getString(R.string.core_announce_add)).performClick();
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CreateGroupAnnounceActivity.class.getName() + " g5", create.getComponent().getClassName() + " " + create.getStringExtra("groupId"));
		// Added before the reload, so a successful reload would show it.
		announces.add(new Gson().fromJson("{id:'g5-1',group_id:'g5',title:'新公告',create_time:'2024-10-01 08:00:00'}", JsonObject.class));
		// With the school address pointed at port 1, the reload that the result triggers fails and
		// offers a retry.
		System.setProperty("whistle.school.address", "http://127.0.0.1:1/index.php");
		shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> texts(a.actLoadingView).endsWith("重新加载|"));
		// Calling school() again lets requests succeed, as the last reload shows.
		TestSupport.school();
		ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the retry is turned away with a toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View reload = ChatActivityTest.withText(a, "重新加载");
		reload.performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		reload.performClick();
		// The retry with the network back shows the one new announcement and hides the loading
		// view.
		TestSupport.idleUntil(() -> a.adapter.getItemCount() == 1 && a.actLoadingView.getVisibility() == View.GONE);
	}

	@Test
	public void publishCountersSendEnablingImageAndBackConfirm() throws Exception {
		CreateGroupAnnounceActivity a = start(CreateGroupAnnounceActivity.class, group("g2"));
		// Send is enabled only when both title and content hold non-blank text.
		assertFalse(a.sendView.isEnabled());
		a.titleEdit.setText("  ab ");
		assertFalse(a.sendView.isEnabled());
		a.contentEdit.setText(" x");
		// The counters count raw length with spaces: "  ab " is 5 of 40, " x" is 2 of 500.
		assertEquals("5/40 2/500 true", a.titleCountView.getText() + " " + a.contentCountView.getText() + " " + a.sendView.isEnabled());
		// A blank title disables send again.
		a.titleEdit.setText("   ");
		assertFalse(a.sendView.isEnabled());
		// The picked file's path goes into imagePath; deleting resets it to "" and hides the
		// delete button.
		assertEquals(pick(a).getPath(), a.imagePath);
		assertEquals(View.VISIBLE, a.deleteImageButton.getVisibility());
		a.deleteImageButton.performClick();
		assertEquals("", a.imagePath);
		assertEquals(View.GONE, a.deleteImageButton.getVisibility());
		// With input present, back asks for confirmation; the negative button keeps the screen and
		// the positive one finishes it.
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
		// Clears the stored dialog, so the next lookup finds the dialog that the back button
		// opens.
		ShadowAlertDialog.reset();
		ChatActivityTest.withText(a, a.getString(R.string.back)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(a.isFinishing());
		CreateGroupAnnounceActivity empty = start(CreateGroupAnnounceActivity.class, group("g2"));
		// With nothing entered, back finishes at once.
		empty.onBackPressed();
		assertTrue(empty.isFinishing());
		CreateGroupAnnounceActivity other = start(CreateGroupAnnounceActivity.class, group("g2"));
		// Destroying the group closes an open create screen.
		EMServer.destroyGroup("g2");
		ChatActivityTest.idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void publishUploadsThenCreatesSendsTheMessageOrShowsTheError() throws Exception {
		// Without an image, the screen finishes with RESULT_OK, the stored image is empty, and a
		// group message carries announce_id with the title and content joined by a newline.
		CreateGroupAnnounceActivity a = publish("g2", "运动会", "周三举行", false);
		TestSupport.idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject created = (JsonObject) announces.get(announces.size() - 1);
		// The title, a space, and the empty image string.
		assertEquals("运动会 ", created.get("title").getAsString() + " " + created.get("image").getAsString());
		TestSupport.idleUntil(() -> EMClient.getInstance().chatManager().getConversation("g2") != null);
		EMMessage message = EMClient.getInstance().chatManager().getConversation("g2").getAllMessages().get(0);
		assertEquals(EMMessage.ChatType.GroupChat, message.getChatType());
		assertEquals(created.get("id").getAsString(), message.getStringAttribute("announce_id", null));
		assertEquals("运动会\n周三举行", ((EMTextMessageBody) message.getBody()).getMessage());
		CreateGroupAnnounceActivity b = publish("g2", "画展", "作品", true);
		TestSupport.idleUntil(b::isFinishing);
		JsonObject withImage = (JsonObject) announces.get(announces.size() - 1);
		// With an image, the stored image is a URL whose bytes equal the picked PNG, so the upload
		// precedes the creation.
		try (InputStream in = new URL(withImage.get("image").getAsString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(b.getCacheDir(), "notice.png").toPath()), in.readAllBytes());
		}
		AnnounceDetailActivity detail = start(AnnounceDetailActivity.class, new Intent().putExtra("announceId", withImage.get("id").getAsString()));
		ImageView image = detail.findViewById(R.id.iv_image);
		// The detail loads the image and shows the title, create time and content in that order.
		TestSupport.idleUntil(() -> image.getDrawable() != null);
		assertTrue(texts(detail.findViewById(android.R.id.content)).contains("|画展|" + withImage.get("create_time").getAsString() + "|作品|"));
		// For unknown group g9, the server's error shows as a toast, the screen stays open and the
		// loading view is hidden.
		CreateGroupAnnounceActivity c = publish("g9", "标题", "内容", false);
		TestSupport.idleUntil(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		assertEquals(View.GONE, c.actLoadingView.getVisibility());
	}
}
