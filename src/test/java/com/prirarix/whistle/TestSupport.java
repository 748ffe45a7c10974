package com.prirarix.whistle;

import android.os.Looper;

import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.stub.SchoolService;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The school service stand-in shared by the tests and the app runner, and waiting on the main looper. */
public final class TestSupport {

	private static SchoolService school;

	/** The stand-in, started once, set as the app's school service address. */
	public static synchronized SchoolService school() throws Exception {
		if (school == null) {
			school = new SchoolService().start();
		}
		System.setProperty("whistle.school.address", school.url("index.php"));
		System.setProperty("whistle.cloud.address", school.url("cloudIn/index.php"));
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
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
