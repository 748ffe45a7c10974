/*
 * Robolectric tests for the open-file screen, which takes a "filePath" extra and an optional
 * "notifyId". Text files are shown in a reader view, other types are handed to another app through
 * the app's file provider, and missing files toast and close. The file and reader helpers are
 * shared with FilePreviewActivityTest. A broadcast test checks that each open announces the
 * notification id and cancels only that notification.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.R;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenFileActivityTest {

	/**
	 * Writes the text as UTF-8 into the app's cache directory and returns the file.
	 */
	static File file(String name, String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	static OpenFileActivity open(Intent intent) {
		return Robolectric.buildActivity(OpenFileActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), OpenFileActivity.class)).setup().get();
	}

	/** The texts the reader view in root_view shows. */
	static String reader(Activity activity) {
		// Null when no reader view exists; otherwise its first child holds the file name and the
		// first child of its second child holds the text, joined by "|".
		ViewGroup reader = (ViewGroup) TestSupport.find(activity.findViewById(R.id.root_view), v -> v instanceof TbsReaderView);
		return reader == null ? null : ((TextView) reader.getChildAt(0)).getText() + "|" + ((TextView) ((ViewGroup) reader.getChildAt(1)).getChildAt(0)).getText();
	}

	@Test
	public void txtOpensInTheReader() throws Exception {
		// The upper-case extension must still count as text.
		OpenFileActivity txt = open(new Intent().putExtra("filePath", file("notes.TXT", "第一课").getPath()));
		assertEquals("notes.TXT|第一课", reader(txt));
		assertFalse(txt.isFinishing());
	}

	@Test
	public void otherTypeGoesToAnotherAppAndCloses() throws Exception {
		OpenFileActivity activity = open(new Intent().putExtra("filePath", file("photos.zip", "PK").getPath()));
		assertEquals("暂不支持预览此格式文件", ShadowToast.getTextOfLatestToast());
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent carries a URI from the app's file provider rather than a raw file path.
		assertEquals("com.prirarix.whistle.provider", view.getData().getAuthority());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingFileCloses() {
		// Covers both the missing extra and a path that does not exist.
		for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("filePath", "/no/such/file.txt")}) {
			// Cleared each round so the second assertion cannot pass on the first round's toast.
			ShadowToast.reset();
			OpenFileActivity activity = open(intent);
			assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void notifyIdCancelsItsNotificationAndStopBroadcastGoesOut() throws Exception {
		List<Intent> heard = TestSupport.heard("action_stop_download_service");
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(7, new Notification());
		manager.notify(8, new Notification());
		String path = file("b.txt", "x").getPath();
		// The first open carries notifyId 7; the second has none and must broadcast -1.
		open(new Intent().putExtra("filePath", path).putExtra("notifyId", 7));
		open(new Intent().putExtra("filePath", path));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, heard.get(0).getIntExtra("notifyId", 0));
		assertEquals(-1, heard.get(1).getIntExtra("notifyId", 0));
		// Only notification 7 is cancelled; 8 stays.
		assertNull(shadowOf(manager).getNotification(7));
		assertNotNull(shadowOf(manager).getNotification(8));
	}
}
