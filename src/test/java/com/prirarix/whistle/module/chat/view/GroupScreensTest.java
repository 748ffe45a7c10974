/*
 * Robolectric tests of the group screens: details, member list, the @-member picker, plus helpers
 * the announcement tests share. setUp loads the school data and seeds EMServer with IM. It then
 * sets the signed-in user to jid t01 and starts recording four broadcast actions. start() builds
 * and sets up an activity for an intent and adds it to the static started list, which tearDown
 * destroys and clears. texts() flattens visible text into one "|"-separated string that many
 * assertions compare against.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.hyphenate.chat.EMServer;
import com.prirarix.whistle.*;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.prefs.PrefsUtils;
import com.prirarix.whistle.common.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

	/**
	 * g1 holds one message from t02 so it starts with an unread count; t01 is an admin of g1 and
	 * the owner of g2 and g3.
	 */
	static final String IM = "{currentUser:'t01',users:['t01','t02'],groups:[{id:'g1',name:'一年级群',owner:'t02',admins:['t01']},"
			+ "{id:'g2',name:'教研组',owner:'t01'},{id:'g3',name:'十人组',owner:'t01'}],messages:[{from:'t02',to:'g1',text:'hi'}]}";
	/**
	 * Static so that other classes calling start() share it; tearDown must clear it, or
	 * controllers would carry into the next test.
	 */
	static final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Broadcasts received since setUp, in arrival order.
	 */
	List<Intent> heard;

	/** Seeds the IM stand-in with groups g1 (t01 an admin, unread, not among the school's managers), g2 and g3 (t01 the owner). */
	static void seed() throws Exception {
		EMServer.seed(new ByteArrayInputStream(IM.getBytes("UTF-8")));
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.school();
		seed();
		// The user's jid t01 matches the IM currentUser, which ties the school's member data to
		// the signed-in IM account.
		WhistleApplication.getInstance().setCurrentUser(new Gson().fromJson("{id:'1',user_id:'1',jid:'t01',name:'张三'}", UserBean.class));
		// Listens for these full action names; heard() cuts each down to its last segment.
		heard = TestSupport.heard("converastion_unread_changed", "action_group_reject_changed", "action_emgroup_destroy", "action_emgroup_user_removed");
	}

	@After
	public void tearDown() {
		started.forEach(ActivityController::destroy);
		started.clear();
		EMServer.reset();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass fixes the target, so callers can pass intents without a component, such as one
		// taken from next().
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
		started.add(controller);
		return controller.get();
	}

	static Intent group(String groupId) {
		return new Intent().putExtra("groupId", groupId);
	}

	static Intent next() {
		// Reads starts from the application shadow, which records starts made by any of the
		// screens.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(AdapterView<?> list, int position) {
		// Builds the row fresh from the adapter with no recycled view, so rows off screen can be
		// checked too.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the visible text views under view. */
	static String texts(View view) {
		// A TextView adds its text and "|", and a group adds its children depth first, so a row
		// with a name and a role gives "name|role|".
		String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		// A view that is not VISIBLE drops its whole subtree; only its own flag is checked, not
		// its parents'.
		return view.getVisibility() == View.VISIBLE ? all : "";
	}

	/** The heard broadcasts' last action words, with the group's id and name when they carry extras. */
	String heard() {
		String all = "";
		for (Intent intent : heard) {
			// The greedy ".*\\." removes everything up to the last dot, leaving e.g.
			// "action_emgroup_destroy"; intents with extras add groupId and groupName, which print
			// as null when absent.
			all += intent.getAction().replaceFirst(".*\\.", "") + (intent.getExtras() == null ? "" : " " + intent.getStringExtra("groupId") + " " + intent.getStringExtra("groupName")) + ",";
		}
		return all;
	}

	UserGroupDetailActivity detail(String groupId) throws Exception {
		UserGroupDetailActivity activity = start(UserGroupDetailActivity.class, group(groupId));
		// Details load asynchronously; a filled itemData means the member grid is ready.
		TestSupport.idleUntil(() -> activity.itemData.size() > 0);
		return activity;
	}

	@Test
	public void detailShowsNinePlusMoreAnnounceAdminsMuteAndClosesOnGroupEvents() throws Exception {
		UserGroupDetailActivity a = detail("g1");
		View decor = a.getWindow().getDecorView();
		AdapterView<?> grid = a.findViewById(R.id.act_user_group_detail_gv);
		assertEquals("一年级群", text(decor, R.id.tv_chat_group_name));
		// Twelve members show as nine plus a "more" cell at position 9, ten cells in all.
		assertEquals(10, grid.getAdapter().getCount());
		// The first four cells, where admins carry a role label.
		assertEquals("张三|管理员|李四|王五|管理员|赵六|", texts(row(grid, 0)) + texts(row(grid, 1)) + texts(row(grid, 2)) + texts(row(grid, 3)));
		View more = row(grid, 9);
		assertEquals("查看更多", text(more, R.id.tv_item_gv_name));
		assertTrue(texts(decor).contains("群聊(12)|"));
		assertEquals("全部成员(12)", text(decor, R.id.footer_user_group_detail_tv_all));
		assertEquals("明天 8:00 开班会", a.announceText.getText().toString());
		more.findViewById(R.id.rl_item).performClick();
		Intent list = next();
		assertEquals(UserGroupMemberListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(12, list.getIntExtra("memberCount", 0));
		// With more members than the grid shows, the full list gets only the count and loads the
		// members itself.
		assertNull(list.getSerializableExtra("USER_GROUP_MEMBERS"));
		a.findViewById(R.id.announce_panel).performClick();
		// t01 is an admin of g1, so the announce list opens with the admin flag set.
		assertTrue(next().getBooleanExtra("intent_is_group_admin", false));
		row(grid, 0).findViewById(R.id.rl_item).performClick();
		// Tapping a member opens a dialog titled with that member's name.
		assertEquals("张三", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AnanSettingSwitch mute = a.findViewById(R.id.setting_item_switch);
		assertFalse(mute.isChecked());
		// Muting adds g1 to the rejected groups and unmuting removes it from the rejectGroup set;
		// each toggle broadcasts an unread change and a reject change.
		mute.performClick();
		ChatActivityTest.idle();
		assertTrue(a.imSettingManager.isGroupRejected("g1"));
		mute.performClick();
		ChatActivityTest.idle();
		assertFalse(PrefsUtils.getStringSet("rejectGroup").contains("g1"));
		start(GroupAnnounceListActivity.class, group("g1"));
		// Destroying another group leaves this detail open and showing g1's newest announcement.
		EMServer.destroyGroup("g2");
		TestSupport.idleUntil(() -> "家长会".equals(a.announceText.getText().toString()));
		started.get(0).pause().resume(); // the detail back in front, where its removal toast shows
		assertFalse(a.isFinishing());
		// Removing t01 from g1 closes the detail with a toast naming the group.
		EMServer.removeUserFromGroup("g1", "t01");
		ChatActivityTest.idle();
		// Two toggles give two unread and reject pairs, then the destroy and the removal arrive
		// carrying group id and name.
		assertEquals("converastion_unread_changed,action_group_reject_changed,converastion_unread_changed,action_group_reject_changed,"
				+ "action_emgroup_destroy g2 教研组,action_emgroup_user_removed g1 一年级群,", heard());
		assertTrue(a.isFinishing());
		assertEquals("你已被移出群组 一年级群", ShadowToast.getTextOfLatestToast());
		// An unknown group fails to load, shows a toast and finishes at once.
		UserGroupDetailActivity unknown = start(UserGroupDetailActivity.class, group("g9"));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void detailOfTenMembersNavigatesAndMutesWithoutUnread() throws Exception {
		// School data for g3 with exactly ten members, so the grid shows all ten and no "more"
		// cell.
		JsonObject g3 = new Gson().fromJson("{group_id:'g3',owner:'1',members:['1','2','3','4','5','6','7','8','9','10']}", JsonObject.class);
		TestSupport.school().data.getAsJsonArray("im_groups").add(g3);
		UserGroupDetailActivity a = detail("g3");
		AdapterView<?> grid = a.findViewById(R.id.act_user_group_detail_gv);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("孙八", text(row(grid, 9), R.id.tv_item_gv_name));
		// With no announce the text is empty; after setting one, reload shows it.
		assertEquals("", a.announceText.getText().toString());
		g3.addProperty("announce", "100%");
		ChatActivityTest.withText(a, "重新加载").performClick();
		TestSupport.idleUntil(() -> "100%".contentEquals(a.announceText.getText()));
		a.findViewById(R.id.footer_user_group_detail_ll_all_member).performClick();
		// When the grid holds every member, the full list receives them as a serializable list of
		// 10.
		assertEquals(10, ((List<?>) next().getSerializableExtra("USER_GROUP_MEMBERS")).size());
		a.findViewById(R.id.ll_chat_group_name).performClick();
		assertEquals("十人组", text(start(ChatGroupNameActivity.class, next()).getWindow().getDecorView(), R.id.tv_group_name));
		a.findViewById(R.id.announce_panel).performClick();
		Intent announce = next();
		assertEquals(GroupAnnounceListActivity.class.getName(), announce.getComponent().getClassName());
		assertTrue(announce.getBooleanExtra("intent_is_group_admin", false));
		// g3 has no unread messages, so muting broadcasts only the reject change.
		a.findViewById(R.id.setting_item_switch).performClick();
		ChatActivityTest.idle();
		assertEquals("action_group_reject_changed,", heard());
		// Opened normally, the chat button starts a chat and keeps the detail; opened with
		// KEY_from_chat_group, the same button just finishes.
		a.findViewById(R.id.act_user_group_detail_btn_chat).performClick();
		assertNotNull(next());
		assertFalse(a.isFinishing());
		UserGroupDetailActivity fromChat = start(UserGroupDetailActivity.class, group("g3").putExtra("KEY_from_chat_group", true));
		fromChat.findViewById(R.id.act_user_group_detail_btn_chat).performClick();
		assertTrue(fromChat.isFinishing());
	}

	@Test
	public void memberListRowsAndClosing() throws Exception {
		UserGroupMemberListActivity a = start(UserGroupMemberListActivity.class, group("g1").putExtra("memberCount", 12));
		// Reloading keeps the same 12 rows rather than adding to them.
		TestSupport.idleUntil(() -> a.itemData.size() == 12);
		ChatActivityTest.withText(a, "重新加载").performClick();
		TestSupport.idleUntil(() -> a.actLoadingView.getVisibility() == View.GONE);
		assertEquals(12, a.itemData.size());
		assertTrue(texts(a.getWindow().getDecorView()).contains("群成员(12)|"));
		AdapterView<?> list = a.findViewById(R.id.rlv_list);
		View own = row(list, 0), other = row(list, 1);
		// The signed-in user's row has a drawable at the end of the name and no message button;
		// other rows show one.
		assertEquals("张三|一年级 - 班主任|", texts(own));
		assertEquals("李四|管理员|教务处|", texts(other));
		assertNotNull(((TextView) own.findViewById(R.id.item_list_double_line_tv_name)).getCompoundDrawables()[2]);
		assertEquals(View.GONE, own.findViewById(R.id.item_list_double_line_iv_msg).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.item_list_double_line_iv_msg).getVisibility());
		// The message icon starts a chat; tapping the row opens a dialog titled with the member's
		// name.
		other.findViewById(R.id.item_list_double_line_iv_msg).performClick();
		assertNotNull(next());
		other.findViewById(R.id.item_list_double_line_tv_item).performClick();
		assertEquals("李四", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// When the group is destroyed, the list finishes with a toast naming it.
		EMServer.destroyGroup("g1");
		ChatActivityTest.idle();
		assertTrue(a.isFinishing());
		assertEquals("群组 一年级群 已被解散", ShadowToast.getTextOfLatestToast());
		// Even offline, a member list closes when its group is destroyed.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserGroupMemberListActivity offline = start(UserGroupMemberListActivity.class, group("g2"));
		EMServer.destroyGroup("g2");
		ChatActivityTest.idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void pickAtUserSortsSectionsSearchesAndPicks() throws Exception {
		PickAtUserActivity a = start(PickAtUserActivity.class, group("g1"));
		// Twelve rows: @全部成员 at 0, then members ordered by the pinyin of their names.
		TestSupport.idleUntil(() -> a.memberList.getAdapter() != null && a.memberList.getAdapter().getCount() == 12);
		String names = "";
		for (int i = 1; i < 12; i++) {
			names += text(row(a.memberList, i), R.id.item_user_name) + " ";
		}
		assertEquals("阿明 安然 白云 陈晨 李四 钱七 孙八 王五 吴十 赵六 周九 ", names);
		assertEquals("@全部成员", text(row(a.memberList, 0), R.id.tv_name));
		// Maps each section letter to its first row, and the place holder key to the @ row at 0; W
		// starts at 8 and Z at 10.
		assertEquals("{#place_holder=0, A=1, B=3, C=4, L=5, Q=6, S=7, W=8, Z=10}", new TreeMap<>(a.sectionIndexMap).toString());
		assertEquals("W", text(row(a.memberList, 8), R.id.list_title));
		// The side bar's "W" (23rd of 27 letters) jumps to its section.
		View side = a.findViewById(R.id.list_side_bar);
		// A bar 270 high split into 27 letters gives 10 px each, so y 225 falls in slot 22 and the
		// list scrolls to row 8.
		side.layout(0, 0, 24, 270);
		side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 225, 0));
		ChatActivityTest.idle();
		assertEquals(8, a.memberList.getFirstVisiblePosition());
		SearchEditText search = a.findViewById(R.id.search_fake_button);
		// Focusing the search field opens the search panel.
		search.editText.requestFocus();
		assertEquals(View.VISIBLE, a.searchPanel.getVisibility());
		// Search matches name characters, full pinyin in any case ("YUN") and initials ("qb" finds
		// @全部成员), with the matched characters highlighted.
		search.editText.setText("明");
		assertEquals(1, a.searchItems.size());
		CharSequence name = ((TextView) row(a.searchResultList, 0).findViewById(R.id.item_user_name)).getText();
		assertEquals(1, ((Spanned) name).getSpans(0, 2, ForegroundColorSpan.class).length);
		search.editText.setText("YUN");
		assertEquals("白云", text(row(a.searchResultList, 0), R.id.item_user_name));
		search.editText.setText("qb");
		assertEquals("@全部成员", text(row(a.searchResultList, 0), R.id.tv_name));
		// Back closes the search panel first, not the screen.
		a.onBackPressed();
		assertFalse(a.searchPanel.getVisibility() == View.VISIBLE || a.isFinishing());
		// Picking a member returns that member's jid as userJid and finishes; row 0 returns 全部成员.
		row(a.memberList, 8).findViewById(R.id.item_user_info_panel).performClick();
		assertEquals("t03", shadowOf(a).getResultIntent().getStringExtra("userJid"));
		assertTrue(a.isFinishing());
		row(a.memberList, 0).findViewById(R.id.item_container).performClick();
		assertEquals("全部成员", shadowOf(a).getResultIntent().getStringExtra("userJid"));
		// An unknown group's member list fails with a toast.
		start(PickAtUserActivity.class, group("g9"));
		TestSupport.idleUntil(() -> "获取群成员列表失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
