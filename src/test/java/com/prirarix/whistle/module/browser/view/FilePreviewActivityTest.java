/*
 * Robolectric tests for the file preview screen, which takes either a local "filePath" extra or a
 * "fileServerPath" URL. A remote file is downloaded from the stub school service into the download
 * directory and then shown through the reader helper shared with OpenFileActivityTest. Other tests
 * check that a missing path toasts and finishes, and that a failed download removes any partial
 * file.
 */
package com.prirarix.whistle.module.browser.view;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.mikepenz.iconics.view.IconicsImageView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import static com.prirarix.whistle.TestSupport.*;
import static com.prirarix.whistle.module.browser.view.OpenFileActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

	static FilePreviewActivity preview(Intent intent) {
		return Robolectric.buildActivity(FilePreviewActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)).setup().get();
	}

	@Test
	public void remoteFileDownloadsThenShowsInTheReader() throws Exception {
		SchoolService school = school();
		// A 3 MiB body starting with a PDF signature, so the size label reads "3.00MB/3.0MB" and
		// the stored bytes can be compared in full.
		byte[] big = new byte[3 * 1048576];
		System.arraycopy("%PDF".getBytes(), 0, big, 0, 4);
		school.files.put("年度报告.pdf", big);
		// The name is URL-encoded in the request path, yet the label and the saved file keep the
		// decoded name.
		FilePreviewActivity activity = preview(new Intent().putExtra("fileServerPath", school.url("files/" + URLEncoder.encode("年度报告.pdf", "UTF-8"))));
		idleUntil(() -> reader(activity) != null);
		// A PDF shows its name and no text in the reader.
		assertEquals("年度报告.pdf|", reader(activity));
		assertEquals("年度报告.pdf", ((TextView) activity.findViewById(R.id.iv_file_name)).getText().toString());
		assertEquals("3.00MB/3.0MB", ((TextView) activity.findViewById(R.id.iv_file_size)).getText().toString());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar_download)).getProgress());
		assertArrayEquals(big, Files.readAllBytes(new File(WhistleUtils.getDownloadDir(), "年度报告.pdf").toPath()));

		// The menu icon is only shown for a downloaded file; tapping it starts an ACTION_VIEW for
		// the saved copy.
		View menu = find(activity.getWindow().getDecorView(), v -> v instanceof IconicsImageView);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/年度报告.pdf"));
	}

	@Test
	public void localFileShowsAtOnce() throws Exception {
		FilePreviewActivity activity = preview(new Intent().putExtra("filePath", file("plan.txt", "八点上课").getPath()));
		assertEquals("plan.txt|八点上课", reader(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void neitherExtraCloses() {
		FilePreviewActivity activity = preview(new Intent());
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedDownloadDeletesThePartialFileAndCloses() throws Exception {
		// A stale partial file is written first; the service has no "gone.pdf", so the download
		// fails, and the assertion expects the directory to be empty afterwards.
		Files.write(new File(WhistleUtils.getDownloadDir(), "gone.pdf").toPath(), new byte[10]);
		FilePreviewActivity activity = preview(new Intent().putExtra("fileServerPath", school().url("files/gone.pdf")));
		idleUntil(activity::isFinishing);
		assertEquals(activity.getString(R.string.download_file_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(WhistleUtils.getDownloadDir()).list().length);
	}
}
