/*
 * Shows a document either from a local path or after downloading it from a server path, both
 * passed as intent extras. loadFile picks the source: a local filePath goes straight to
 * openPreview. Otherwise a background thread builds a target name under the app's download
 * directory, and downloadFile fetches the file there while updating the name, size and progress
 * views. openPreview embeds a TbsReaderView for extensions in previewTypes and hands any other
 * file to an external app before finishing. The filePath field is shared by these steps and the
 * title bar menu, and onDestroy cancels a running download.
 */
package com.prirarix.whistle.module.browser.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.Downloader;
import com.prirarix.whistle.common.utils.DisplayUtils2;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.UrlUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单地文件预览
 */
public class FilePreviewActivity extends IphoneTitleBarActivity implements
		TbsReaderView.ReaderCallback {
	/**
	 * Uppercase extensions the embedded reader is asked to show; callers uppercase the extension
	 * first, so "pdf" matches "PDF".
	 */
	public static List previewTypes = new ArrayList();
	static {
		previewTypes.add("DOCX");
		previewTypes.add("PPTX");
		previewTypes.add("XLSX");
		previewTypes.add("DOC");
		previewTypes.add("PPT");
		previewTypes.add("XLS");
		previewTypes.add("PDF");
		previewTypes.add("TXT");
	}

	private TbsReaderView readerView;
	private FrameLayout rootLayout;
	private ProgressBar progressBar;
	private TextView sizeText;
	private TextView nameText;
	// 文件类型
	private String fileExtension;

	// 文件路径
	private String filePath;
	private View rightView;
	private Downloader.DownloadTask downloadTask;

	private ImageView iconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle("文件预览");
		setContentView(R.layout.activity_preview_file);
		loadFile();
	}

	@Override
	protected View createRightView() {
		rightView = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_menu_more_big, 20,
				R.color.select_gray_to_theme);
		rightView.setPadding(DisplayUtils2.dp2px(this, 16.0F), 0,
				DisplayUtils2.dp2px(this, 16.0F), 0);
		rightView.setOnClickListener(new ContinuousClickListener(500) {

			@Override
			public void onContinuousClick(View v) {
				if (!TextUtils.isEmpty(filePath)) {
					FileUtils.openFile(FilePreviewActivity.this, new File(
							filePath));
				}
			}
		});
		// The menu stays hidden until openPreview has put an embedded reader on screen.
		rightView.setVisibility(View.GONE);
		return rightView;
	}

	/**
	 * 加载文件
	 */
	private void loadFile() {
		final String serverPath = getIntent().getStringExtra("fileServerPath");
		filePath = getIntent().getStringExtra("filePath");
		// At least one of the two extras is required; with neither, the activity shows a toast and
		// closes.
		if (TextUtils.isEmpty(serverPath) && TextUtils.isEmpty(filePath)) {
			showToast("文件不存在");
			finish();
			return;
		}
		rootLayout = (FrameLayout) findViewById(R.id.root_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
		sizeText = (TextView) findViewById(R.id.iv_file_size);
		nameText = (TextView) findViewById(R.id.iv_file_name);
		iconView = (ImageView) findViewById(R.id.iv_file_icon);
		// The icon follows the server path's extension, lowercased.
		iconView.setImageResource(FileUtils.getFileIcon(FileUtils.getExtension(
				serverPath).toLowerCase()));
		if (!TextUtils.isEmpty(filePath)) {
			openPreview();
		} else {
			// The URL-derived name is tried first, then WhistleUtils.getFileName of the server
			// path; lastSegment keeps either one to a single segment inside saveDir.
			final String saveDir = WhistleUtils.getDownloadDir() + File.separator;
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String suffix = lastSegment(UrlUtils.getFileName(serverPath, ""));
						if(!TextUtils.isEmpty(suffix)) {
							downloadFile(serverPath, saveDir + suffix);
						} else {
							downloadFile(serverPath, saveDir + lastSegment(WhistleUtils.getFileName(serverPath)));
						}
					}
				}).start();
			} catch (Exception e) {
				// If the worker thread cannot be started, the download is begun from the calling
				// thread with the fallback name.
				e.printStackTrace();
				downloadFile(serverPath,
						saveDir + lastSegment(WhistleUtils.getFileName(serverPath)));
			}
		}
	}

	/**
	 * Keeps only the last path segment; "." or ".." become empty, and null or empty input is
	 * returned as is.
	 */
	private static String lastSegment(String name) {
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		String base = new File(name).getName();
		return "..".equals(base) || ".".equals(base) ? "" : base;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The current reader is stopped before the new intent replaces the old one, so loadFile
		// reads the new extras.
		stopReader();
		setIntent(intent);
		loadFile();
	}

	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}

	/**
	 * 开始预览
	 */
	private void openPreview() {
		fileExtension = FileUtils.getExtension(filePath);
		if (!TextUtils.isEmpty(fileExtension)
				&& previewTypes.contains(fileExtension.toUpperCase())) {
			removeReaderViews();
			readerView = new TbsReaderView(this, this);
			// -1, -1 (MATCH_PARENT) makes the reader fill the root layout.
			rootLayout.addView(readerView, -1, -1);
			Bundle bundle = new Bundle();
			bundle.putString("filePath", filePath);
			bundle.putString("tempPath", Environment
					.getExternalStorageDirectory().getPath());

			// openFile runs only when preOpen accepts the extension; the menu is shown either way,
			// so the file can still be opened externally.
			if (readerView.preOpen(fileExtension, false)) {
				readerView.openFile(bundle);
			}
			rightView.setVisibility(View.VISIBLE);
		} else {
			FileUtils.openFile(this, new File(filePath));
			finish();
		}
	}

	private void removeReaderViews() {
		List<View> viewList = new ArrayList<View>();
		// Matching children are collected first and removed afterwards, because removing inside
		// the index loop would shift the later children.
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			View view = rootLayout.getChildAt(i);
			if (view instanceof TbsReaderView) {
				viewList.add(view);
			}
		}

		for (View view : viewList) {
			((TbsReaderView) view).onStop();
			rootLayout.removeView(view);
		}
	}

	@Override
	protected void onDestroy() {
		stopReader();
		// A download still running when the activity closes is cancelled.
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		super.onDestroy();
	}

	private void stopReader() {
		if (readerView != null) {
			readerView.onStop();
		}
	}

	@Override
	public void onCallBackAction(Integer integer, Object o, Object o1) {
		LogUtils.d("tbsTest", "int --> " + integer + o.toString() + o1.toString());
	}

	/**
	 * 下载文件
	 * @param uri
	 * @param path
	 */
	final void downloadFile(String uri, final String path) {
		final String fileName = WhistleUtils.getFileName(path);
		final File localFile = new File(path);
		downloadTask = Downloader.download(uri, path, new Downloader.DownloadListener() {

			@Override
			public void onStart(String uri, String path) {
				// If a file already at the target has the size the server reports, it is previewed
				// directly and the download is cancelled.
				if (localFile.exists()
						&& localFile.length() == downloadTask.size) {
					filePath = uri;
					openPreview();
					downloadTask.cancel();
					return;
				}
				LogUtils.d("FilePreviewActivity", "download start uri: " + path
						+ "       path: " + uri);
				nameText.setText(fileName);
				sizeText.setText("0MB/"
						+ FileUtils.formatSize(downloadTask.size) + "MB");
			}

			@Override
			public void onProgress(int progress) {
				progressBar.setProgress(progress);
				float size = FileUtils.formatSize(downloadTask.size);
				// Downloaded amount is the progress percent times the total, rounded half up to
				// two decimals: 50 of a total of 12.5 gives 6.25, shown as "6.25MB/12.5MB".
				BigDecimal bigDecimal = new BigDecimal(progress * 0.01 * size)
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				sizeText.setText(bigDecimal + "MB/" + size + "MB");

			}

			@Override
			public void onFinish(String path) {
				filePath = path;
				LogUtils.d("FilePreviewActivity", "download finished uri: "
						+ path);
				// A finished file ending in ".temp" is renamed to the part before the last dot
				// plus the suffix FileUtils.getFileSuffix reports, so "/dl/report.temp" becomes
				// "/dl/report" plus that suffix.
				if (path.endsWith(".temp")) {
					File file = new File(path);
					File afterRename = new File(path.substring(0,
							path.lastIndexOf("."))
							+ FileUtils.getFileSuffix(file));
					if (file.renameTo(afterRename)) {
						filePath = afterRename.getAbsolutePath();
						// After renaming, the choice between embedded preview and external app
						// uses the extension of the name computed before the download.
						if (previewTypes.contains(FileUtils.getExtension(
								fileName).toUpperCase())) {
							openPreview();
						} else {
							FileUtils.openFile(FilePreviewActivity.this,
									new File(filePath));
						}
					} else {
						// A failed rename ends the activity with a toast.
						showToast("预览失败");
						finish();
					}
				} else {

					openPreview();
				}
			}

			@Override
			public void onFail(String reason) {
				LogUtils.d("FilePreviewActivity",
						"download failed the reason is:  " + reason);
				showToast(R.string.download_file_error);
				// The partial file at the target path is removed before the activity closes.
				Downloader.DownloadTask.delete(path);
				finish();
			}
		}, false);
	}

}
