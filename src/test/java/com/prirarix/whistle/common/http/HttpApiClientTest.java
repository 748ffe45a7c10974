/*
 * Runs HttpApiClient calls against SchoolService and checks both the parsed answers and their side
 * effects. The side effects checked are rows in the message database, default shared preferences,
 * recorded broadcasts, the current user and the group manager. Each call hands in a callback, then
 * the main looper is pumped until that callback fires. A rejected request is expected to leave all
 * of that local state unchanged.
 */
package com.prirarix.whistle.common.http;

import android.content.*;
import android.database.*;
import android.preference.PreferenceManager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.function.Consumer;

import static com.prirarix.whistle.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {

	private WhistleApplication app;
	private HttpApiClient client;
	/**
	 * Recording starts in setUp, so index 0 is the first of the four watched broadcasts raised by
	 * the test itself.
	 */
	private List<Intent> heard;

	@Before
	public void setUp() throws Exception {
		school();
		app = WhistleApplication.getInstance();
		client = HttpApiClient.getInstance();
		heard = heard("send_new_notice", "action_show_ip_reject_alert", "action_receive_app_disable", "action_card_add_state_changed_4_main");
	}

	/**
	 * A one-element array lets the anonymous callback store the answer. If the callback never
	 * runs, idleUntil fails after 10 s.
	 */
	private DataObject<?> call(Consumer<HttpCallback> job) throws InterruptedException {
		ApiRequest[] answered = new ApiRequest[1];
		job.accept(new HttpCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				answered[0] = request;
			}
		});
		idleUntil(() -> answered[0] != null);
		return (DataObject<?>) answered[0].response;
	}

	/**
	 * column is spliced into the SQL, so it may be an expression such as a || concatenation. The
	 * result is null when no row has that msg_id.
	 */
	private String cell(String table, String msgId, String column) {
		try (Cursor cursor = app.messageDbManager.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + table
				+ " WHERE msg_id = ?", new String[]{msgId})) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/**
	 * Returns null for an absent key, which the rejected-request test depends on.
	 */
	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	@Test
	public void notices() throws Exception {
		// Milliseconds rounded down to a whole second, e.g. 12345 becomes 12000, so a create_time
		// taken in the same second still passes the >= check.
		long before = System.currentTimeMillis() / 1000 * 1000;
		DataObject<?> sent = call(cb -> client.sendAuthMessage("1001", "Trip", "Bring lunch & water", "School trip", "",
				"0", "1002,1003", "{\"user\":[{\"id\":\"1002\"}]}", "1", "1", "{\"opt\":\"yes\"}", "", cb));
		NoticeBean notice = ((GetMessageInfoResult) sent.getData()).getMsg_info().get(0);
		String id = notice.getMsg_id();
		// One query joins five sent_notice columns with '|', checking the stored row in a single
		// comparison.
		assertEquals("School trip|Bring lunch & water|{\"opt\":\"yes\"}|1|0",
				cell("sent_notice", id, "title || '|' || msg_content || '|' || receipt_opt || '|' || is_official || '|' || schedule_flag"));
		assertTrue(Long.parseLong(cell("sent_notice", id, "create_time")) >= before);
		// The first broadcast carries the sent notice as its "data" extra.
		assertEquals(id, ((NoticeBean) heard.get(0).getSerializableExtra("data")).getMsg_id());
		assertTrue(pref("last_receiver").contains("\"1002\""));

		NoticeBean read = ((GetMessageInfoResult) call(cb -> client.getMsgInfo("1001", id, cb)).getData())
				.getMsg_info().get(0);
		assertEquals(notice.getSend_time(), read.getSend_time());
		// The answer is 1 for an id found in sent_notice and 2 for one in received_notice (see
		// below). In each case read_count in that table becomes 1 or 2.
		assertEquals(1, call(cb -> client.setMsgReadState(id, cb)).getData());
		assertEquals("1", cell("sent_notice", id, "read_count"));

		// Inserts a received notice directly, giving the received-notice branch a row to update.
		app.messageDbManager.getWritableDatabase().execSQL("INSERT INTO received_notice (msg_id, title) VALUES ('5001', 'Sports day')");
		assertEquals(2, call(cb -> client.setMsgReadState("5001", cb)).getData());
		assertEquals("2", cell("received_notice", "5001", "read_count"));
		assertTrue(call(cb -> client.getFailSMSList("5001", 0, cb)).isOk());
	}

	@Test
	public void users() throws Exception {
		assertEquals("cid-1", call(cb -> client.setClientId("T1001", "cid-1", "ex-1", cb)).getData());
		assertTrue(call(cb -> client.setUserInfo(Collections.singletonMap("name", "Wang Fang Jr"), cb)).isOk());
		// No callback is passed here, so the test waits until the current user shows the new name.
		client.getUserInfoForId("1002_school");
		idleUntil(() -> "Wang Fang Jr".equals(app.getCurrentUser().getName()));
		assertEquals("T1001", app.getCurrentUser().getStudent_number());

		assertTrue(call(cb -> client.reSendMsgInfo("cid-1", "ex-1", cb)).isOk());
		// reSendMsgInfo fills tgtBeans later, hence the wait before counting.
		idleUntil(() -> app.getCurrentUser().getTgtBeans() != null);
		assertEquals(2, app.getCurrentUser().getTgtBeans().size());
		assertEquals("pw-1001", app.getCurrentUser().getPword());
	}

	@Test
	public void apps() throws Exception {
		assertTrue(call(cb -> client.getAppDetail("app1", "0", cb)).isOk());
		assertTrue(pref("app_app1").contains("Library"));

		// A close time is stored before the favourites are fetched. With it set, the answer below
		// has one main entry and three list entries.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("sp_key_main_recommend_state_close_time", 1650000000).commit();
		GetAllSchoolAppResultBean favorites = ((GetAllFavoriteResultBean) call(cb -> client.getFavoriteList(1, cb)).getData()).getCollection();
		assertEquals("app2", favorites.getMain_data().get(0).getApp_id());
		assertEquals(1, favorites.getMain_data().size());
		assertEquals(3, favorites.getList_data().size());
		GetAllSchoolAppResultBean found = (GetAllSchoolAppResultBean) call(cb -> client.searchSchoolApp("Card", "life", cb)).getData();
		assertEquals("app3", found.getList_data().get(0).getApp_id());
		assertTrue(found.getMain_data().isEmpty());
		assertTrue(call(cb -> client.getAppCommentList("app1", 1, 1, cb)).isOk());

		// app3 raises one broadcast with appId and notice. The refused app4 (status 60082) raises
		// two: one carrying "app4" as data, then the card-changed action. That makes exactly
		// three.
		assertTrue(call(cb -> client.setAppPV("1001", 1, "app3", cb)).isOk());
		assertEquals("app3", heard.get(0).getStringExtra("appId"));
		assertEquals("Only on the campus network", heard.get(0).getStringExtra("notice"));
		assertEquals(60082, call(cb -> client.setAppPV("1001", 1, "app4", cb)).getStatus());
		assertEquals("app4", heard.get(1).getSerializableExtra("data"));
		assertEquals("com.prirarix.whistle.action_card_add_state_changed_4_main", heard.get(2).getAction());
		assertEquals(3, heard.size());

		assertTrue(call(cb -> client.addCard("app3", 3, cb)).isOk());
		assertTrue(call(cb -> client.collectCard(cb)).isOk());
		assertTrue(call(cb -> client.delCard("app3", cb)).isOk());
		// Deleting the same card a second time is refused.
		assertFalse(call(cb -> client.delCard("app3", cb)).isOk());
	}

	@Test
	public void organisationAndGroups() throws Exception {
		assertEquals(2, ((OrgTreeBean) call(cb -> client.getOrgInfo("21", "1", cb)).getData()).getUser().size());
		int[] told = new int[1];
		// Counts group-manager notifications. The fetch gives one, and the create and edit
		// together bring the count to two, after which the list has grown by one.
		app.groupManager.listeners.add(() -> told[0]++);
		assertTrue(call(cb -> client.getCustomGroupList(cb)).isOk());
		assertEquals(1, told[0]);
		int groups = app.groupManager.groupList.size();

		assertTrue(call(cb -> client.setCustomAuthorityGroupInfo("Teachers", "T1001,T1004", cb)).isOk());
		assertTrue(call(cb -> client.optCustomAuthorityGroupInfo("g1", "Monitors", "S1002", 1, cb)).isOk());
		idleUntil(() -> told[0] == 2);
		assertEquals(groups + 1, app.groupManager.groupList.size());
		assertEquals(1, ((OrgTreeBean) call(cb -> client.getAuthCustomGroupInfoLimit("g1", 10, cb)).getData()).getUser().size());

		OrgTreeBean group = (OrgTreeBean) call(cb -> client.getGroupUserInfo("im1", 2, cb)).getData();
		assertEquals(2, group.getUser().size());
		assertEquals(3, group.getUserMemberCount());
		assertTrue(group.getUser().get(0).isGroupManager());
		assertEquals("Bring your sports kit", group.getGroupAnnounce());
		assertTrue(call(cb -> client.getUsrAuthority(1, cb)).isOk());
		assertEquals(3, ((OrgTreeBean) call(cb -> client.getClassInfo("teacher", cb)).getData()).getUser().size());
	}

	@Test
	public void schoolConfiguration() throws Exception {
		DataObject<?> index = call(cb -> client.getCloudIndex(cb));
		assertTrue(((String) index.getData()).startsWith("http://127.0.0.1:"));
		// The second request is answered with the very same object rather than a new parse.
		assertSame(index, call(cb -> client.getCloudIndex(cb)));
		assertTrue(call(cb -> client.getSchoolList(cb)).isOk());

		GetSchoolCloudConfigResultBean school = (GetSchoolCloudConfigResultBean) call(cb -> client.getSchoolInfo("demo.school.example", cb)).getData();
		assertEquals(1, school.getCustomized());
		// The fetched config is put on the application before checkAppVersion is called.
		app.schoolInfo = school;
		assertTrue(call(cb -> client.checkAppVersion(cb)).isOk());
		assertFalse(call(cb -> client.getSchoolInfo("nowhere.example", cb)).isOk());
	}

	@Test
	public void giftsAndCodes() throws Exception {
		assertTrue(call(cb -> client.getScoreList("1", 1, cb)).isOk());
		assertTrue(call(cb -> client.getScore(cb)).isOk());
		assertTrue(call(cb -> client.getQRCode(cb)).isOk());
	}

	@Test
	public void notOkAnswerLeavesLocalStateUntouched() throws Exception {
		// Recipient 9999 is refused, and nothing local changes: no last_receiver preference, no
		// broadcast and no sent_notice row.
		DataObject<?> sent = call(cb -> client.sendAuthMessage("1001", "Trip", "x", "x", "", "0", "9999",
				"{\"user\":[{\"id\":\"9999\"}]}", "0", "0", "", "", cb));
		assertFalse(sent.isOk());
		assertNull(pref("last_receiver"));
		assertTrue(heard.isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(app.messageDbManager.getReadableDatabase(), "sent_notice"));
		assertFalse(call(cb -> client.setMsgReadState("nope", cb)).isOk());
		assertFalse(call(cb -> client.optCustomAuthorityGroupInfo("nope", "", "", 2, cb)).isOk());
	}
}
