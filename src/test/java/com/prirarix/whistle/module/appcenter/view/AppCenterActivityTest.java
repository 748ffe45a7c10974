/*
 * Robolectric tests for the app center screen, run against a stub school service whose "apps" and
 * "favorites" JSON the tests replace. setUp saves the service's original entries, seeds fourteen
 * apps and a favorite list, and tearDown puts the originals back. start builds the activity and
 * waits until the fragment's adapter is filled; each test then drives views, such as the title
 * bar, search, reload, drag-and-release and save, and checks the adapter rows, the service data,
 * toasts or the broadcasts collected in broadcasts. The expected row strings follow the format
 * produced by rows.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.google.gson.*;
import com.prirarix.whistle.*;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import static com.prirarix.whistle.module.appcenter.presenter.MyAppManagerPresenterTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCenterActivityTest {
	/**
	 * Name and category pairs; setUp gives the n-th pair the id n, so 课程表 is "1", 食堂 is "3", 会议室
	 * is "9" and 通讯录 is "14".
	 */
	private static final String APPS = "课程表 study 音乐 fun 食堂 life 请假 office 社团 social 图书馆 study 失物招领 other 校车 life 会议室 office 游戏 fun 论坛 social 成绩 study 校园卡 life 通讯录 office";
	private SchoolService school;
	private JsonElement apps, favorites;
	/**
	 * Filled by TestSupport.heard with the intents sent under this action; tests check that it
	 * stays empty until the activity is destroyed and that a save adds one.
	 */
	private final List<Intent> broadcasts = TestSupport.heard("action_receive_service_manager_edit");

	@Before
	public void setUp() throws Exception {
		school = TestSupport.school();
		// The original entries are kept so that tearDown can restore them once the seeded data has
		// been swapped in.
		apps = school.data.get("apps");
		favorites = school.data.get("favorites");
		JsonArray seeded = new JsonArray();
		String[] words = APPS.split(" ");
		// Steps by two because each app takes a name word followed by its category word.
		for (int i = 0; i < words.length; i += 2) {
			JsonObject app = new JsonObject();
			app.addProperty("app_id", String.valueOf(i / 2 + 1));
			app.addProperty("app_name", words[i]);
			app.addProperty("category", words[i + 1]);
			app.addProperty("add_time", 0);
			seeded.add(app);
		}
		school.data.add("apps", seeded);
		// Ids are strings, and their order is the order of the grid, so this shows 食堂 课程表 请假 会议室
		// 社团.
		favorite("[\"3\",\"1\",\"4\",\"9\",\"5\"]");
	}

	@After
	public void tearDown() {
		school.data.add("apps", apps);
		school.data.add("favorites", favorites);
	}

	private void favorite(String ids) {
		school.data.add("favorites", JsonParser.parseString(ids));
	}

	/**
	 * Shared with other tests; setup() runs the activity to resumed, but the list fills later, so
	 * the looper is idled until the adapter has items.
	 */
	static ActivityController<AppCenterActivity> start() throws Exception {
		ActivityController<AppCenterActivity> controller = Robolectric.buildActivity(AppCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppCenterActivity.class)).setup();
		AppCenterFragment fragment = fragment(controller.get());
		TestSupport.idleUntil(() -> fragment.appAdapter.getItemCount() > 0);
		return controller;
	}

	static AppCenterFragment fragment(AppCenterActivity activity) {
		return (AppCenterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void titleSearchBackReloadAndEditBroadcast() throws Exception {
		ActivityController<AppCenterActivity> controller = start();
		AppCenterActivity activity = controller.get();
		AppCenterFragment fragment = fragment(activity);
		// The title bar is the first child of the content root's first child; its first child
		// holds the title and its last child is the search button.
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_hall), ((TextView) bar.getChildAt(0)).getText().toString());

		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = network.getActiveNetworkInfo();
		// With no active network, a search click must only toast and leave the search layout
		// hidden; the saved info is put back afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		View search = bar.getChildAt(bar.getChildCount() - 1);
		search.performClick();
		assertEquals(View.GONE, fragment.searchLayout.getVisibility());
		assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(up);
		// Lets a second of queued main-looper work run before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		search.performClick();
		assertEquals(View.VISIBLE, fragment.searchLayout.getVisibility());
		// The first back press only closes the open search layout, so the activity keeps running.
		activity.onBackPressed();
		assertEquals(View.GONE, fragment.searchLayout.getVisibility());
		assertFalse(activity.isFinishing());

		// Changing favorites on the service and pressing the loading view's button must reload,
		// which leaves 成绩 (id 12) as the only favorite.
		favorite("[\"12\"]");
		TestSupport.find(activity.getAnanLoadingView(), v -> v instanceof Button).performClick();
		TestSupport.idleUntil(() -> fragment.appAdapter.getItemCount() > 0 && fragment.appAdapter.get(0).getApp_name().equals("成绩"));
		assertEquals("成绩 + -8", rows(fragment.appAdapter.main));

		// With search closed, back finishes the activity, but the edit broadcast is only sent once
		// the activity is destroyed, and exactly once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(broadcasts.isEmpty());
		controller.destroy();
		TestSupport.idleUntil(() -> broadcasts.size() == 1);
	}

	@Test
	public void myAppsGridThenOtherAppsByCategory() throws Exception {
		AppCenterFragment fragment = fragment(start().get());
		// Favorites 3,1,4,9,5 in order; every other app is listed under its category header, for
		// example 校车 and 校园卡 under life.
		assertEquals("食堂 课程表 请假 会议室 社团 + -8", rows(fragment.appAdapter.main));
		assertEquals("[4自定义应用] [1学习] 图书馆 成绩 -1 [1办公] 通讯录 -1 [1生活] 校车 校园卡 -1 [1社交] 论坛 -1 [1娱乐] 音乐 游戏 -1 [1其他] 失物招领 -8",
				rows(fragment.appAdapter.other));
		// The first child of the list's first item view shows the first favorite's name in its
		// second child.
		ViewGroup first = (ViewGroup) ((RecyclerView) fragment.getView().findViewById(R.id.app_list)).getChildAt(0);
		assertEquals("食堂", ((TextView) first.getChildAt(1)).getText().toString());
	}

	/** Presses the app at {@code from}, holds it, moves it over the app at {@code to} and releases it. */
	private static void hold(RecyclerView list, int from, int to) {
		// Both holders must be laid out; findViewHolderForAdapterPosition returns null for
		// positions that are off screen.
		View a = list.findViewHolderForAdapterPosition(from).itemView, b = list.findViewHolderForAdapterPosition(to).itemView;
		// The drag ends a quarter width past b, in the direction of travel; with items 100 wide at
		// x 0 and 200, going from 0 to 2 gives dx = 200 + 25 = 225.
		float x = a.getX() + a.getWidth() / 2f, y = a.getY() + a.getHeight() / 2f, dx = b.getX() - a.getX() + a.getWidth() / 4f * Math.signum(to - from);
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The one-second wait between down and the first move turns the press into a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// When from equals to there is no move, so the gesture is a long press and release in
		// place; the tests use this to take an app out.
		for (int i = 1; i <= 10 && from != to; i++) {
			// Ten equal steps, each followed by 100 ms of looper time, so the drag advances
			// gradually rather than jumping.
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void reorderSaveAndNextLoadShowsTheOrder() throws Exception {
		AppCenterFragment fragment = fragment(start().get());
		View save = fragment.getView().findViewById(R.id.save_button);
		assertEquals(View.GONE, save.getVisibility());
		RecyclerView list = fragment.getView().findViewById(R.id.app_list);
		// Dragging 食堂 from 0 to 2 gives 课程表 请假 食堂 会议室 社团, and the save button appears.
		hold(list, 0, 2);
		// The call is rejected when the target is position 5.
		assertFalse(fragment.moveApp(0, 5));
		assertEquals(View.VISIBLE, save.getVisibility());
		// A long press in place on 会议室 removes it from the favorites and lists it again under the
		// office category.
		hold(list, 3, 3);
		assertEquals("课程表 请假 食堂 社团 + -8", rows(fragment.appAdapter.main));
		assertTrue(rows(fragment.appAdapter.other).contains("[1办公] 会议室 通讯录 -1"));

		save.performClick();
		TestSupport.idleUntil(() -> !broadcasts.isEmpty());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.successfully_save), ShadowToast.getTextOfLatestToast());
		// The service now holds the new order without id 9.
		assertEquals("[\"1\",\"4\",\"3\",\"5\"]", school.data.getAsJsonArray("favorites").toString());
		// Once the saved list has reloaded the save button hides again, and a fresh activity shows
		// the same order.
		TestSupport.idleUntil(() -> fragment.presenter.shownMainApps.size() > 0);
		assertEquals(View.GONE, save.getVisibility());
		assertEquals("课程表 请假 食堂 社团 + -8", rows(fragment(start().get()).appAdapter.main));
	}

	@Test
	public void takingOutAnAppKeepsAndSavesTheAppsPastTheEleventh() throws Exception {
		String kept = "\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"12\",\"13\"";
		// Thirteen favorites; taking out "1" must leave all twelve others, so ids beyond the
		// eleventh position also survive the save.
		favorite("[\"1\"," + kept + "]");
		AppCenterFragment fragment = fragment(start().get());
		hold(fragment.getView().findViewById(R.id.app_list), 0, 0);
		fragment.getView().findViewById(R.id.save_button).performClick();
		TestSupport.idleUntil(() -> !broadcasts.isEmpty());
		assertEquals("[" + kept + "]", school.data.getAsJsonArray("favorites").toString());
	}

	@Test
	public void searchListsTheMatchingApps() throws Exception {
		AppCenterFragment fragment = fragment(start().get());
		fragment.showSearchLayout(true);
		EditText edit = fragment.getView().findViewById(R.id.search_edit);
		// "校" matches both names that contain it, 校车 and 校园卡, and no others.
		edit.setText("校");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.idleUntil(() -> fragment.searchAdapter.getItemCount() > 0);
		assertEquals("校车 校园卡", rows(fragment.searchAdapter.main));
		// Cancel clears the search results.
		fragment.getView().findViewById(R.id.search_cancel).performClick();
		assertEquals(0, fragment.searchAdapter.getItemCount());
	}
}
