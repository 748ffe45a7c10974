package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMServer;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.prefs.PrefsUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.common.widget.SearchEditText;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

	static final String IM = "{'currentUser':'t01','users':['t01','t02'],'groups':[{'id':'g1','name':'一年级群','owner':'t02','members':['t01']},"
			+ "{'id':'g2','name':'教研组','owner':'t01'},{'id':'g3','name':'十人组','owner':'t01'}],'messages':[{'from':'t02','to':'g1','text':'hi'}]}";
	static final List<ActivityController<?>> started = new ArrayList<>();
	final List<String> heard = new ArrayList<>();
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			heard.add(intent.getAction().replaceFirst(".*\\.", "") + (extras == null ? "" : " " + extras.getString("groupId") + " " + extras.getString("groupName")));
		}
	};
	SchoolService school;

	@Before
	public void setUp() throws Exception {
		school = TestSupport.school();
		EMServer.seed(new ByteArrayInputStream(IM.replace('\'', '"').getBytes("UTF-8")));
		WhistleApplication.getInstance().setCurrentUser(new Gson().fromJson("{id:'1',user_id:'1',jid:'t01',name:'张三'}", UserBean.class));
		BroadcastUtils.register(receiver, "com.prirarix.whistle.converastion_unread_changed", "com.prirarix.whistle.action_group_reject_changed",
				"com.prirarix.whistle.action_emgroup_destroy", "com.prirarix.whistle.action_emgroup_user_removed");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.destroy();
		}
		started.clear();
		BroadcastUtils.unregister(receiver);
		EMServer.reset();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
		started.add(controller);
		return controller.get();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}

	/** The texts of the visible text views under view. */
	static String texts(View view) {
		String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return view.getVisibility() == View.VISIBLE ? all : "";
	}

	UserGroupDetailActivity detail(String groupId) throws Exception {
		UserGroupDetailActivity activity = start(UserGroupDetailActivity.class, new Intent().putExtra("groupId", groupId));
		TestSupport.idleUntil(() -> activity.itemData.size() > 0);
		return activity;
	}

	@Test
	public void detailShowsNinePlusMoreAnnounceAdminsAndMute() throws Exception {
		UserGroupDetailActivity a = detail("g1");
		AdapterView<?> grid = a.findViewById(R.id.act_user_group_detail_gv);
		assertEquals("一年级群", text(a.getWindow().getDecorView(), R.id.tv_chat_group_name));
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("张三|管理员|李四|王五|", texts(row(grid, 0)) + texts(row(grid, 1)) + texts(row(grid, 2)));
		View more = row(grid, 9);
		assertEquals("查看更多", text(more, R.id.tv_item_gv_name));
		assertTrue(texts(a.getWindow().getDecorView()).contains("群聊(12)|"));
		assertEquals("全部成员(12)", text(a.getWindow().getDecorView(), R.id.footer_user_group_detail_tv_all));
		assertEquals("明天 8:00 开班会", a.announceText.getText().toString());
		assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.admin_flag).getVisibility());
		assertEquals(Arrays.asList("2", "4"), a.adminIds);
		more.findViewById(R.id.rl_item).performClick();
		Intent list = next();
		assertEquals(UserGroupMemberListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(12, list.getIntExtra("memberCount", 0));
		assertNull(list.getSerializableExtra("USER_GROUP_MEMBERS"));
		row(grid, 0).findViewById(R.id.rl_item).performClick();
		assertEquals("张三", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Muting a group with unread messages: saved, both broadcasts; unmuting the same again.
		AnanSettingSwitch mute = a.findViewById(R.id.setting_item_switch);
		assertFalse(mute.isChecked());
		mute.performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.imSettingManager.isGroupRejected("g1"));
		mute.performClick();
		shadowOf(a.getMainLooper()).idle();
		assertFalse(PrefsUtils.getStringSet("rejectGroup").contains("g1"));
		assertEquals(Arrays.asList("converastion_unread_changed", "action_group_reject_changed", "converastion_unread_changed", "action_group_reject_changed"), heard);
	}

	@Test
	public void detailSmallGroupNavigatesAndMutesWithoutUnread() throws Exception {
		UserGroupDetailActivity a = detail("g2");
		AdapterView<?> grid = a.findViewById(R.id.act_user_group_detail_gv);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("", a.announceText.getText().toString());
		a.findViewById(R.id.footer_user_group_detail_ll_all_member).performClick();
		assertEquals(3, ((List<?>) next().getSerializableExtra("USER_GROUP_MEMBERS")).size());
		a.findViewById(R.id.ll_chat_group_name).performClick();
		ChatGroupNameActivity name = start(ChatGroupNameActivity.class, next());
		assertEquals("教研组", text(name.getWindow().getDecorView(), R.id.tv_group_name));
		a.findViewById(R.id.announce_panel).performClick();
		Intent announce = next();
		assertEquals(GroupAnnounceListActivity.class.getName(), announce.getComponent().getClassName());
		assertTrue(announce.getBooleanExtra("intent_is_group_admin", false));
		((AnanSettingSwitch) a.findViewById(R.id.setting_item_switch)).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals(Arrays.asList("action_group_reject_changed"), heard);
		a.findViewById(R.id.act_user_group_detail_btn_chat).performClick();
		assertNotNull(next());
		assertFalse(a.isFinishing());
		UserGroupDetailActivity fromChat = start(UserGroupDetailActivity.class, new Intent().putExtra("groupId", "g2").putExtra("KEY_from_chat_group", true));
		fromChat.findViewById(R.id.act_user_group_detail_btn_chat).performClick();
		assertTrue(fromChat.isFinishing());
		// Ten members are all shown, without "see more", and handed to the member list.
		school.data.getAsJsonArray("im_groups").add(new Gson().fromJson("{group_id:'g3',owner:'1',members:['1','2','3','4','5','6','7','8','9','10']}", JsonObject.class));
		UserGroupDetailActivity t = detail("g3");
		grid = t.findViewById(R.id.act_user_group_detail_gv);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("孙八", text(row(grid, 9), R.id.tv_item_gv_name).toString());
		t.findViewById(R.id.footer_user_group_detail_ll_all_member).performClick();
		assertEquals(10, ((List<?>) next().getSerializableExtra("USER_GROUP_MEMBERS")).size());
	}

	@Test
	public void detailClosesOnUnknownGroupAndGroupEvents() throws Exception {
		UserGroupDetailActivity a = detail("g1");
		Bundle announce = new Bundle();
		announce.putString("groupId", "g1");
		announce.putString("em_group_announce_title", "新公告");
		BroadcastUtils.send("com.prirarix.action_receive_new_group_announce", announce);
		shadowOf(a.getMainLooper()).idle();
		assertEquals("新公告", a.announceText.getText().toString());
		EMServer.destroyGroup("g2");
		shadowOf(a.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		EMServer.removeUserFromGroup("g1", "t01");
		shadowOf(a.getMainLooper()).idle();
		assertEquals(Arrays.asList("action_emgroup_destroy g2 教研组", "action_emgroup_user_removed g1 一年级群"), heard);
		assertTrue(a.isFinishing());
		assertEquals("你已被移出群组 一年级群", ShadowToast.getTextOfLatestToast());
		UserGroupDetailActivity unknown = start(UserGroupDetailActivity.class, new Intent().putExtra("groupId", "g9"));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void memberListRowsAndClosing() throws Exception {
		UserGroupMemberListActivity a = start(UserGroupMemberListActivity.class, new Intent().putExtra("groupId", "g1").putExtra("memberCount", 12));
		TestSupport.idleUntil(() -> a.itemData.size() == 12);
		assertTrue(texts(a.getWindow().getDecorView()).contains("群成员(12)|"));
		AdapterView<?> list = a.findViewById(R.id.rlv_list);
		View own = row(list, 0), other = row(list, 1);
		assertEquals("张三", text(own, R.id.item_list_double_line_tv_name).toString());
		assertEquals("一年级 - 班主任", text(own, R.id.item_list_double_line_tv_desc).toString());
		assertNotNull(((TextView) own.findViewById(R.id.item_list_double_line_tv_name)).getCompoundDrawables()[2]);
		assertEquals(View.GONE, own.findViewById(R.id.item_list_double_line_iv_msg).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.item_list_double_line_iv_msg).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.item_list_double_line_admin_flag).getVisibility());
		other.findViewById(R.id.item_list_double_line_iv_msg).performClick();
		assertNotNull(next());
		other.findViewById(R.id.item_list_double_line_tv_item).performClick();
		assertEquals("李四", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Bundle destroyed = new Bundle();
		destroyed.putString("groupId", "g1");
		destroyed.putString("groupName", "一年级群");
		BroadcastUtils.send("com.prirarix.whistle.action_emgroup_destroy", destroyed);
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("群组 一年级群 已被解散", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickAtUserSortsSectionsSearchesAndPicks() throws Exception {
		PickAtUserActivity a = start(PickAtUserActivity.class, new Intent().putExtra("groupId", "g1"));
		TestSupport.idleUntil(() -> a.memberList.getAdapter() != null && a.memberList.getAdapter().getCount() == 12);
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < 12; i++) {
			names.append(text(row(a.memberList, i), R.id.item_user_name)).append(' ');
		}
		assertEquals("阿明 安然 白云 陈晨 李四 钱七 孙八 王五 吴十 赵六 周九 ", names.toString());
		assertEquals("@全部成员", text(row(a.memberList, 0), R.id.tv_name).toString());
		assertEquals("{#place_holder=0, A=1, B=3, C=4, L=5, Q=6, S=7, W=8, Z=10}", new java.util.TreeMap<>(a.sectionIndexMap).toString());
		assertEquals("W", text(row(a.memberList, 8), R.id.list_title).toString());
		// The side bar's "W" (23rd of 27 letters) jumps to its section.
		View side = a.findViewById(R.id.list_side_bar);
		side.layout(0, 0, 24, 270);
		side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 225, 0));
		shadowOf(a.getMainLooper()).idle();
		assertEquals(8, a.memberList.getFirstVisiblePosition());
		// Search: name as typed, pinyin in any case, "all members" too; the keyword highlighted.
		SearchEditText search = a.findViewById(R.id.search_fake_button);
		search.editText.requestFocus();
		assertEquals(View.VISIBLE, a.searchPanel.getVisibility());
		search.editText.setText("明");
		assertEquals(1, a.searchItems.size());
		CharSequence name = text(row(a.searchResultList, 0), R.id.item_user_name);
		assertEquals(1, ((Spanned) name).getSpans(0, 2, ForegroundColorSpan.class).length);
		search.editText.setText("YUN");
		assertEquals("白云", text(row(a.searchResultList, 0), R.id.item_user_name).toString());
		search.editText.setText("qb");
		assertEquals("@全部成员", text(row(a.searchResultList, 0), R.id.tv_name).toString());
		a.onBackPressed();
		assertFalse(a.searchPanel.getVisibility() == View.VISIBLE || a.isFinishing());
		row(a.memberList, 8).findViewById(R.id.item_user_info_panel).performClick();
		assertEquals("t03", shadowOf(a).getResultIntent().getStringExtra("userJid"));
		assertTrue(a.isFinishing());
		PickAtUserActivity all = start(PickAtUserActivity.class, new Intent().putExtra("groupId", "g2"));
		TestSupport.idleUntil(() -> all.memberList.getAdapter().getCount() == 3);
		row(all.memberList, 0).findViewById(R.id.item_container).performClick();
		assertEquals("全部成员", shadowOf(all).getResultIntent().getStringExtra("userJid"));
		start(PickAtUserActivity.class, new Intent().putExtra("groupId", "g9"));
		TestSupport.idleUntil(() -> "获取群成员列表失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
