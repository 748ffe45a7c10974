package com.prirarix.whistle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.stub.SchoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the school service stand-in, then the launcher activity or
 * the one named by -Dapp.activity with the extras of -Dapp.extras=key=value,... ("{school}" in a
 * value becomes the stand-in's address, whole numbers go as int). Runs the main looper for
 * -Dapp.wait seconds (3), prints the texts on screen and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		SchoolService school = TestSupport.school();
		android.app.Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("app.activity");
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		if (intent == null) {
			throw new IllegalArgumentException("no launcher activity: name one with -Dapp.activity=<class>");
		}
		for (String pair : System.getProperty("app.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).replace("{school}", school.url(""));
				if (value.matches("-?\\d+")) {
					intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
				} else {
					intent.putExtra(pair.substring(0, eq), value);
				}
			}
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		long end = System.currentTimeMillis() + Long.getLong("app.wait", 3) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
		print(root);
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

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
