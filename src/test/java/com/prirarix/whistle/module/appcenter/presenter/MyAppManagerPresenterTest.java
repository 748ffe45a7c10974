package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.module.appcenter.util.AppListBuilder;
import com.prirarix.whistle.module.appcenter.view.AppCenterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyAppManagerPresenterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MyAppManagerPresenter<AppCenterView> presenter = new MyAppManagerPresenter<>();
	private int shown;

	static AppBean app(String id, String category) {
		return new Gson().fromJson("{\"app_id\":\"" + id + "\",\"app_name\":\"a" + id + "\",\"category\":\"" + category + "\"}", AppBean.class);
	}

	static List<AppBean> apps(int count) {
		List<AppBean> list = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			list.add(app(String.valueOf(i), "study"));
		}
		return list;
	}

	/** Item types and names of the rows: app name, + add tile, -h divider, [name] header of type t. */
	public static String rows(List<AppBean> rows) {
		StringBuilder b = new StringBuilder();
		for (AppBean r : rows) {
			int t = r.getItemType();
			b.append(t == 0 ? r.getApp_name() : t == 5 ? "+" : t == 3 ? "-" + r.getApp_name() : "[" + t + r.getApp_name() + "]").append(' ');
		}
		return b.toString().trim();
	}

	@Before
	public void setUp() {
		presenter.view = new AppCenterView() {
			public void showApps(List<AppBean> mainApps, List<AppBean> otherApps) {
				shown++;
			}

			public void showToast(String text) {
			}

			public void onSaved() {
			}
		};
	}

	@Test
	public void mainGridIsCutAt11AndGetsTheAddTileBelow11() {
		presenter.mainApps.addAll(apps(14));
		presenter.refreshLists(context);
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 a11 -8", rows(presenter.shownMainApps));
		assertEquals(14, presenter.mainApps.size());
		assertEquals("[4自定义应用]", rows(presenter.shownOtherApps));
		assertEquals(1, shown);

		presenter.mainApps.remove(13);
		presenter.mainApps.remove(12);
		presenter.mainApps.remove(11);
		presenter.refreshLists(context);
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 a11 -8", rows(presenter.shownMainApps));
		presenter.mainApps.remove(10);
		presenter.refreshLists(context);
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 + -8", rows(presenter.shownMainApps));
		presenter.mainApps.clear();
		presenter.refreshLists(context);
		assertEquals("+ -8", rows(presenter.shownMainApps));
		assertSame(presenter.getAddBean(), presenter.shownMainApps.get(0));
	}

	@Test
	public void sectionsComeInCategoryOrder() {
		List<AppBean> in = Arrays.asList(app("1", "other"), app("2", "fun"), app("3", "study"), app("4", "game"),
				app("5", "social"), app("6", "life"), app("7", "office"), app("8", "study"));
		assertEquals("[4自定义应用] [1学习] a3 a8 -1 [1办公] a7 -1 [1生活] a6 -1 [1社交] a5 -1 [1娱乐] a2 -1 [1其他] a1 -8",
				rows(AppListBuilder.buildListWithSelfHeader(in, context)));
		assertEquals("[6娱乐] a2 -1 -8", rows(AppListBuilder.buildCategorizedList(Arrays.asList(app("2", "fun")), context)));
		assertEquals("-8", rows(AppListBuilder.buildCategorizedList(new ArrayList<AppBean>(), context)));
		assertEquals("a3 a8", rows(AppListBuilder.filterNormalApps(AppListBuilder.buildCategorizedList(
				Arrays.asList(app("3", "study"), app("8", "study")), context))));
	}

	@Test
	public void removeMatchingAppsAndToggleApp() {
		List<AppBean> other = new ArrayList<>(Arrays.asList(app("1", "fun"), app("2", "fun"), app("3", "fun"), app("2", "fun")));
		MyAppManagerPresenter.removeMatchingApps(other, Arrays.asList(app("2", "study"), app("5", "study")));
		assertEquals("a1 a3 a2", rows(other));

		presenter.mainApps.addAll(Arrays.asList(app("9", "fun"), app("4", "life"), app("12", "fun")));
		presenter.otherApps.addAll(Arrays.asList(app("10", "fun"), app("2", "fun"), app("12", "fun")));
		presenter.refreshLists(context);
		presenter.toggleApp(presenter.shownMainApps.get(0), context);
		assertEquals("a4 a12 + -8", rows(presenter.shownMainApps));
		assertEquals("[4自定义应用] [1娱乐] a2 a9 a10 -1 -8", rows(presenter.shownOtherApps));
	}

	@Test
	public void hasChangesComparesCountsThenMainOrder() {
		presenter.mainApps.addAll(apps(3));
		presenter.otherApps.add(app("7", "fun"));
		presenter.refreshLists(context);
		presenter.savedMainApps.addAll(presenter.shownMainApps);
		presenter.savedOtherApps.addAll(presenter.shownOtherApps);
		assertFalse(presenter.hasChanges());

		presenter.shownMainApps.add(1, presenter.shownMainApps.remove(0));
		assertTrue(presenter.hasChanges());
		presenter.shownMainApps.add(0, presenter.shownMainApps.remove(1));
		assertFalse(presenter.hasChanges());
		presenter.sortedApps.addAll(AppListBuilder.filterNormalApps(presenter.shownMainApps));
		assertTrue(presenter.hasChanges());
		presenter.sortedApps.clear();
		presenter.shownOtherApps.remove(1);
		assertTrue(presenter.hasChanges());
	}

	@Test
	public void buildSortJsonListsTheSortedIds() {
		assertEquals("[{\"app_id\":[]}]", presenter.buildSortJson());
		presenter.sortedApps.addAll(Arrays.asList(app("3", "fun"), app("1", "study")));
		assertEquals("[{\"app_id\":[\"3\",\"1\"]}]", presenter.buildSortJson());
	}
}
