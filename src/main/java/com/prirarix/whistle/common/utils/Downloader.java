/*
 * download picks the target name, starts one new thread per task, and returns the task for
 * cancelling. The worker opens the connection, learns the size, waits on the main thread for
 * onStart, then streams to the file, posting percent progress and finally onFinish or onFail.
 * cancelled is checked on the worker between reads and on the main thread before each posted step,
 * so a cancel stops writing and silences the listener.
 */
package com.prirarix.whistle.common.utils;

import android.os.Handler;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads a URL to a file on its own thread; the listener hears each step on the main thread,
 * and nothing after the task is cancelled.
 */
public class Downloader {

	public interface DownloadListener {
		/** The size is known (DownloadTask.size); nothing is written before this returns. */
		void onStart(String path, String uri);

		void onProgress(int progress);

		void onFinish(String path);

		void onFail(String reason);
	}

	/**
	 * @param tempName with true the file is written under the path's name with ".temp" in place
	 *                 of its extension, and handed on under that name
	 */
	public static DownloadTask download(String uri, String path, DownloadListener listener, boolean tempName) {
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash counts as an extension: dir/report.pdf becomes
		// dir/report.temp, and dir.v2/report becomes dir.v2/report.temp.
		DownloadTask task = new DownloadTask(uri, tempName ? (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".temp"
				: path, listener);
		new Thread(task).start();
		return task;
	}

	public static class DownloadTask implements Runnable {
		/** Bytes to download, once known; -1 when the server does not say. */
		public volatile long size = -1;
		/**
		 * Volatile because cancel is called from a different thread than the one reading it in the
		 * loop.
		 */
		private volatile boolean cancelled;
		private final String uri;
		private final String path;
		private final DownloadListener listener;
		private final Handler handler = WhistleApplication.getInstance().getHandler();

		DownloadTask(String uri, String path, DownloadListener listener) {
			this.uri = uri;
			this.path = path;
			this.listener = listener;
		}

		public void cancel() {
			cancelled = true;
		}

		public static boolean delete(String path) {
			// Returns false when the file is absent or could not be deleted.
			return new File(path).delete();
		}

		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
				if (connection.getResponseCode() >= 400) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// getContentLengthLong gives -1 when the server sends no length.
				size = connection.getContentLengthLong();
				final CountDownLatch started = new CountDownLatch(1);
				// Posted directly rather than through post, so the latch is counted down even when
				// cancelled; otherwise the worker would wait forever.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							listener.onStart(path, uri);
						}
						started.countDown();
					}
				});
				// Waits for the posted step to finish, whether it ran onStart or skipped it.
				started.await();
				if (cancelled) {
					return;
				}
				// Creates any missing folders; FileOutputStream then creates or truncates the
				// file.
				new File(path).getParentFile().mkdirs();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = -1;
					// cancelled is checked before each read, so a cancel stops writing within one
					// 8 KB buffer and leaves the bytes already written in the file.
					for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						done += n;
						// Whole percent of size, e.g. 8192 of 200000 bytes gives 4. With an
						// unknown size it stays 0, so it is reported only once.
						final int progress = size > 0 ? (int) (done * 100 / size) : 0;
						// Posts only when the percent changes, so there are about a hundred
						// updates at most, however large the file.
						if (progress != shown) {
							shown = progress;
							post(new Runnable() {
								@Override
								public void run() {
									listener.onProgress(progress);
								}
							});
						}
					}
				}
				// Also posted after a cancelled loop, where post drops it.
				post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(path);
					}
				});
			} catch (final Exception e) {
				// Failures before or during the copy, including HTTP 400 and up, reach the
				// listener as the exception's text.
				post(new Runnable() {
					@Override
					public void run() {
						listener.onFail(e.toString());
					}
				});
			}
		}

		/** Runs the step on the main thread unless the task is cancelled by then. */
		private void post(final Runnable step) {
			// cancelled is checked when the step runs, not when it was posted, so steps queued
			// before a cancel are dropped too.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						step.run();
					}
				}
			});
		}
	}
}
