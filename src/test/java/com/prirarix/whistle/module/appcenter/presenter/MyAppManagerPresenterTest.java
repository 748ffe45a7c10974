/*
 * Tests how MyAppManagerPresenter builds its shown lists from mainApps and otherApps, and how
 * hasChanges compares the shown lists with the saved ones. A do-nothing view is attached first.
 * rows() turns a list into a short string, so each expected layout fits in one assertion.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.module.appcenter.util.AppListBuilder;
import com.prirarix.whistle.module.appcenter.view.AppCenterView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyAppManagerPresenterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MyAppManagerPresenter<AppCenterView> presenter = new MyAppManagerPresenter<>();

	static AppBean app(String id, String category) {
		// Gson builds a bean with id, name "a" plus id, and category. For example, app("3",
		// "study") is named a3.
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
			// Item type 0 prints the name, 5 prints "+", 3 prints "-" and the name, and any other
			// type prints "[type name]".
			b.append(t == 0 ? r.getApp_name() : t == 5 ? "+" : t == 3 ? "-" + r.getApp_name() : "[" + t + r.getApp_name() + "]").append(' ');
		}
		return b.toString().trim();
	}

	@Before
	public void setUp() {
		presenter.view = new AppCenterView() {
			public void showApps(List<AppBean> mainApps, List<AppBean> otherApps) {
			}

			public void showToast(String text) {
			}

			public void onSaved() {
			}
		};
	}

	@Test
	public void mainGridIsCutAt11AndGetsTheAddTileBelow11() {
		// With 14 main apps only the first 11 are shown before the type-3 row. The other list then
		// holds only its header.
		presenter.mainApps.addAll(apps(14));
		presenter.refreshLists(context);
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 a11 -8", rows(presenter.shownMainApps));
		assertEquals("[4自定义应用]", rows(presenter.shownOtherApps));
		presenter.mainApps.subList(11, 14).clear();
		presenter.refreshLists(context);
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 a11 -8", rows(presenter.shownMainApps));
		presenter.mainApps.remove(10);
		presenter.refreshLists(context);
		// With ten apps, the add tile fills the eleventh slot.
		assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10 + -8", rows(presenter.shownMainApps));
	}

	@Test
	public void hasChangesComparesCountsThenMainOrder() {
		presenter.mainApps.addAll(apps(3));
		presenter.otherApps.add(app("7", "fun"));
		presenter.refreshLists(context);
		presenter.savedMainApps.addAll(presenter.shownMainApps);
		presenter.savedOtherApps.addAll(presenter.shownOtherApps);
		assertFalse(presenter.hasChanges());

		// Swapping the first two shown apps counts as a change.
		presenter.shownMainApps.add(1, presenter.shownMainApps.remove(0));
		assertTrue(presenter.hasChanges());
		presenter.shownMainApps.add(0, presenter.shownMainApps.remove(1));
		// With the order restored but sortedApps non-empty, hasChanges still reports a change.
		presenter.sortedApps.addAll(AppListBuilder.filterNormalApps(presenter.shownMainApps));
		assertTrue(presenter.hasChanges());
		presenter.sortedApps.clear();
		// Removing one shown other app changes its count, which also reports a change.
		presenter.shownOtherApps.remove(1);
		assertTrue(presenter.hasChanges());
	}
}
