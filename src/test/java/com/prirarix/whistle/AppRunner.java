/*
 * Launches one activity under Robolectric, lets the main looper run, then prints what the window
 * shows: each visible non-empty text, the latest toast and every activity it started. It also
 * saves a PNG of the decor view under target/. The school service is set up first, so its
 * addresses are in place before the activity sends any request. If app.im names a file, the chat
 * server is seeded from it.
 */
package com.prirarix.whistle;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMServer;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app under Robolectric as the README says (app.activity, app.extras, app.im, app.wait). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		SchoolService school = TestSupport.school();
		if (System.getProperty("app.im") != null) {
			EMServer.seed(new FileInputStream(System.getProperty("app.im")));
		}
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("app.activity");
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		if (intent == null) {
			throw new IllegalArgumentException("no launcher activity: name one with -Dapp.activity=<class>");
		}
		// app.extras holds comma-separated key=value pairs, so a value cannot contain a comma. An
		// unset property splits to one empty entry, which has no '=' and is skipped, as is a pair
		// with an empty key.
		for (String pair : System.getProperty("app.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).replace("{school}", school.url(""));
				// The type is chosen by the value's shape: "n=5" gives int 5, "on=true" a boolean,
				// and "t='a b'" the string a b without its quotes. Digits beyond the int range
				// make parseInt throw.
				if (value.matches("-?\\d+")) {
					intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
				} else if (value.matches("true|false")) {
					intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else {
					intent.putExtra(pair.substring(0, eq), value.replaceAll("^'(.*)'$", "$1"));
				}
			}
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// app.wait is in seconds and defaults to 3. Real time passes alongside each 20 ms looper
		// step, so work on other threads can post back before the dump.
		long end = System.currentTimeMillis() + Long.getLong("app.wait", 3) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
		// The predicate always returns false, so find walks the whole tree depth first and its
		// result is ignored.
		TestSupport.find(root, v -> {
			if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println(((TextView) v).getText());
			}
			return false;
		});
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + started);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = "target/" + type.getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + png);
	}
}
