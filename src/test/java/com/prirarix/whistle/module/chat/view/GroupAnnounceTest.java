package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.t;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupAnnounceTest {

	final List<ActivityController<?>> started = new ArrayList<>();
	SchoolService school;

	@Before
	public void setUp() throws Exception {
		school = TestSupport.school();
		EMServer.seed(new ByteArrayInputStream("{\"currentUser\":\"t01\",\"users\":[\"t01\"],\"groups\":[{\"id\":\"g2\",\"owner\":\"t01\"}]}".getBytes("UTF-8")));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.destroy();
		}
		EMServer.reset();
	}

	<T extends Activity> T start(Class<T> type, String groupId) {
		return start(type, new Intent().putExtra("groupId", groupId));
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type,
				intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
		started.add(controller);
		return controller.get();
	}

	/** The title bar's child: 2 the left view, 3 the right one. */
	static View bar(Activity a, int child) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) root.getChildAt(0)).getChildAt(child);
	}

	static void destroyBroadcast(String groupId) {
		Bundle extras = new Bundle();
		extras.putString("groupId", groupId);
		BroadcastUtils.send("com.prirarix.whistle.action_emgroup_destroy", extras);
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	CreateGroupAnnounceActivity publish(String groupId, String title, String content, boolean image) throws Exception {
		CreateGroupAnnounceActivity a = start(CreateGroupAnnounceActivity.class, groupId);
		a.titleEdit.setText(title);
		a.contentEdit.setText(content);
		if (image) {
			pick(a);
		}
		a.sendView.performClick();
		return a;
	}

	/** Picks a 4x4 PNG through the system's picker. */
	static File pick(CreateGroupAnnounceActivity a) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.addImageButton.performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	/** The texts of the visible text views under view. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	static JsonObject announce(SchoolService school, String id) {
		for (Object announce : school.data.getAsJsonArray("announces")) {
			if (((JsonObject) announce).get("id").getAsString().equals(id)) {
				return (JsonObject) announce;
			}
		}
		return null;
	}

	@Test
	public void listNewestFirstBroadcastsTitleOpensDetailAndCloses() throws Exception {
		List<String> heard = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra("groupId") + " " + intent.getStringExtra("em_group_announce_title"));
			}
		};
		BroadcastUtils.register(receiver, "com.prirarix.action_receive_new_group_announce");
		GroupAnnounceListActivity a = start(GroupAnnounceListActivity.class, new Intent().putExtra("groupId", "g1").putExtra("intent_is_group_admin", false));
		TestSupport.idleUntil(() -> a.adapter.getItemCount() == 2);
		BroadcastUtils.unregister(receiver);
		assertEquals(Arrays.asList("g1 家长会"), heard);
		RecyclerView list = a.findViewById(R.id.recyclerView);
		assertEquals("家长会|2024-09-06 10:00:00|周五下午开家长会|开学通知|2024-08-20 09:00:00|9月1日开学|", texts(list));
		assertNotNull(((t) list.getItemDecorationAt(0)).a);
		assertEquals(View.GONE, bar(a, 3).getVisibility());
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AnnounceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2 g1 false", detail.getStringExtra("announceId") + " " + detail.getStringExtra("groupId") + " "
				+ detail.getBooleanExtra("intent_is_group_admin", true));
		AnnounceDetailActivity d = start(AnnounceDetailActivity.class, detail);
		TestSupport.idleUntil(() -> texts(d.findViewById(android.R.id.content)).contains("|家长会|2024-09-06 10:00:00|周五下午开家长会|"));
		destroyBroadcast("g1");
		assertTrue(a.isFinishing());
	}

	@Test
	public void listEmptyAddForAdminReloadOnResultAndRetry() throws Exception {
		GroupAnnounceListActivity a = start(GroupAnnounceListActivity.class, new Intent().putExtra("groupId", "g5").putExtra("intent_is_group_admin", true));
		TestSupport.idleUntil(() -> texts(a.actLoadingView).equals("暂无相关内容|"));
		bar(a, 3).performClick();
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CreateGroupAnnounceActivity.class.getName() + " g5", create.getComponent().getClassName() + " " + create.getStringExtra("groupId"));
		JsonObject added = new Gson().fromJson("{id:'g5-1',group_id:'g5',title:'新公告',create_time:'2024-10-01 08:00:00'}", JsonObject.class);
		school.data.getAsJsonArray("announces").add(added);
		shadowOf(a).receiveResult(create, Activity.RESULT_CANCELED, null);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(0, a.adapter.getItemCount());
		// The service unreachable: the error with its reload; reload offline does nothing, online loads.
		String address = System.getProperty("whistle.school.address");
		System.setProperty("whistle.school.address", "http://127.0.0.1:1/index.php");
		shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> texts(a.actLoadingView).endsWith("重新加载|"));
		System.setProperty("whistle.school.address", address);
		ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View reload = ((ViewGroup) a.actLoadingView.getChildAt(0)).getChildAt(3);
		reload.performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		reload.performClick();
		TestSupport.idleUntil(() -> a.adapter.getItemCount() == 1);
		assertEquals(View.GONE, a.actLoadingView.getVisibility());
	}

	@Test
	public void publishCountersSendEnablingImageAndBackConfirm() throws Exception {
		CreateGroupAnnounceActivity a = start(CreateGroupAnnounceActivity.class, "g2");
		assertFalse(a.sendView.isEnabled());
		a.titleEdit.setText("  ab ");
		assertEquals("5/40", a.titleCountView.getText().toString());
		assertFalse(a.sendView.isEnabled());
		a.contentEdit.setText(" x");
		assertEquals("2/500", a.contentCountView.getText().toString());
		assertTrue(a.sendView.isEnabled());
		a.titleEdit.setText("   ");
		assertFalse(a.sendView.isEnabled());
		File file = pick(a);
		assertEquals(file.getPath(), a.imagePath);
		assertEquals(View.VISIBLE, a.deleteImageButton.getVisibility());
		assertEquals("mode_only_image", a.application.imagePickManager.mode);
		a.deleteImageButton.performClick();
		assertEquals("", a.imagePath);
		assertEquals(View.GONE, a.deleteImageButton.getVisibility());
		// Back with text asks first: cancel stays, confirm closes; the title's back does the same.
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
		ShadowAlertDialog.reset();
		bar(a, 2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(a.isFinishing());
		CreateGroupAnnounceActivity empty = start(CreateGroupAnnounceActivity.class, "g2");
		empty.onBackPressed();
		assertTrue(empty.isFinishing());
		CreateGroupAnnounceActivity other = start(CreateGroupAnnounceActivity.class, "g2");
		destroyBroadcast("g1");
		assertFalse(other.isFinishing());
		destroyBroadcast("g2");
		assertTrue(other.isFinishing());
	}

	@Test
	public void publishUploadsThenCreatesAndSendsTheAnnounceMessage() throws Exception {
		CreateGroupAnnounceActivity a = publish("g2", "运动会", "周三举行", false);
		TestSupport.idleUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String id = null;
		for (Object o : school.data.getAsJsonArray("announces")) {
			if (((JsonObject) o).get("title").getAsString().equals("运动会")) {
				id = ((JsonObject) o).get("id").getAsString();
			}
		}
		assertEquals("", announce(school, id).get("image").getAsString());
		TestSupport.idleUntil(() -> EMClient.getInstance().chatManager().getConversation("g2") != null);
		List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("g2").getAllMessages();
		EMMessage message = sent.get(sent.size() - 1);
		assertEquals(EMMessage.ChatType.GroupChat, message.getChatType());
		assertEquals(id, message.getStringAttribute("announce_id", null));
		assertEquals("运动会\n周三举行", ((EMTextMessageBody) message.getBody()).getMessage());
		// With an image: uploaded first, its address stored with the announcement and served again.
		CreateGroupAnnounceActivity b = publish("g2", "画展", "作品", true);
		TestSupport.idleUntil(b::isFinishing);
		JsonObject withImage = announce(school, String.valueOf(school.data.getAsJsonArray("announces").size()));
		assertEquals("画展", withImage.get("title").getAsString());
		try (InputStream in = new URL(withImage.get("image").getAsString()).openStream()) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png").toPath()), in.readAllBytes());
		}
		// The detail screen shows it, image included.
		AnnounceDetailActivity detail = start(AnnounceDetailActivity.class, new Intent().putExtra("announceId", withImage.get("id").getAsString()));
		ImageView image = detail.findViewById(R.id.iv_image);
		TestSupport.idleUntil(() -> image.getDrawable() != null);
		assertTrue(texts(detail.findViewById(android.R.id.content)).contains("|画展|" + withImage.get("create_time").getAsString() + "|作品|"));
	}

	@Test
	public void publishNotOkShowsTheMessage() throws Exception {
		CreateGroupAnnounceActivity a = publish("g9", "标题", "内容", false);
		TestSupport.idleUntil(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.actLoadingView.getVisibility());
	}
}
