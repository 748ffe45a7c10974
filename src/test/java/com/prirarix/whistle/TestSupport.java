/*
 * Shared test helpers: one SchoolService per JVM wired into the app's address properties, a loop
 * that pumps the main looper until a condition holds, a depth-first view search and a broadcast
 * recorder. Call school() before using HttpApiClient, so no client or response cached by an
 * earlier test remains.
 */
package com.prirarix.whistle;

import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.stub.SchoolService;

import java.lang.reflect.Field;

import java.util.*;
import java.util.function.*;

import static org.robolectric.Shadows.shadowOf;

/** The school service stand-in shared by the tests and the app runner, and waiting on the main looper. */
public final class TestSupport {

	/**
	 * Created by the first school() call and then kept, so every test shares its handlers and
	 * files.
	 */
	private static SchoolService school;

	/** The stand-in, started once, set as the app's school service address. */
	public static synchronized SchoolService school() throws Exception {
		if (school == null) {
			school = new SchoolService().start();
		}
		System.setProperty("whistle.school.address", school.url("index.php"));
		System.setProperty("whistle.cloud.address", school.url("cloudIn/index.php"));
		// Clears HttpApiClient's static instance and lastResponse fields by reflection. Renaming
		// either field makes this throw.
		for (String field : new String[]{"instance", "lastResponse"}) {
			Field cached = HttpApiClient.class.getDeclaredField(field);
			cached.setAccessible(true);
			cached.set(null, null);
		}
		return school;
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so one that already holds returns at once.
		// The 10 ms sleep gives other threads time to post their results.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The first view under view that the test takes, depth first. */
	public static View find(View view, Predicate<View> test) {
		// Pre-order: a view is tested before its children. Null comes back when nothing matches.
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first text view under root showing text. */
	public static View text(View root, String text) {
		// contentEquals needs the whole text to match, so a partial match finds nothing.
		return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** The intents broadcast from now on under the actions, each com.prirarix.whistle.<action>. */
	public static List<Intent> heard(String... actions) {
		// The list grows as broadcasts arrive, in arrival order. A single receiver is registered
		// for every action.
		List<Intent> heard = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		for (String action : actions) {
			BroadcastHelper.registerReceiver("com.prirarix.whistle." + action, receiver);
		}
		return heard;
	}
}
