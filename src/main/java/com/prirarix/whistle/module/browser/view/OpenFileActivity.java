/*
 * Shows a local document in an embedded TbsReaderView when started with a filePath extra. loadFile
 * first broadcasts a stop request to the download service with the notifyId extra and cancels that
 * notification. It then checks that the file exists, takes the extension after the last dot, and
 * either embeds the reader for a supported type or hands the file to an external app and finishes.
 * onNewIntent stops the current reader and repeats loadFile with the new extras.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.DisplayUtils2;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单地文件预览
 */
public class OpenFileActivity extends IphoneTitleBarActivity implements
		TbsReaderView.ReaderCallback {

	/**
	 * Uppercase extensions the embedded reader handles; lookups uppercase the extension first.
	 */
	private static List previewTypes = new ArrayList();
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
	// 文件类型
	private String fileExtension;
	// 文件路径
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle("文件预览");
		setContentView(R.layout.activity_open_file);
		loadFile();
	}

	@Override
	protected View createRightView() {
		View view = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_menu_more_big, 20,
				R.color.select_gray_to_theme);
		view.setPadding(DisplayUtils2.dp2px(this, 16.0F), 0,
				DisplayUtils2.dp2px(this, 16.0F), 0);
		view.setOnClickListener(new ContinuousClickListener(500) {

			@Override
			public void onContinuousClick(View v) {
				if (!TextUtils.isEmpty(filePath)) {
					FileUtils.openFile(OpenFileActivity.this, new File(
							filePath));
				}
			}
		});
		return view;
	}

	/**
	 * 加载文件
	 */
	private void loadFile() {
		// -1 means no notification; the stop broadcast is sent either way with the id in its
		// extras, while the cancel needs a real id.
		int notifyId = getIntent().getIntExtra("notifyId", -1);
		Bundle bundle = new Bundle();
		bundle.putInt("notifyId", notifyId);
		BroadcastHelper.sendBroadcastWithExtras("com.prirarix.whistle.action_stop_download_service", bundle);
		if(notifyId != -1) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notifyId);
		}
		filePath = getIntent().getStringExtra("filePath");
		// A null, empty or missing path ends the activity with a toast.
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			ToastHelper.show("文件不存在");
			finish();
			return;
		}
		// 取文件扩展名
		String extension = "";
		if (TextUtils.isEmpty(filePath)) {
			LogUtils.d("OpenFileActivity", "paramString---->null");
		} else {
			LogUtils.d("OpenFileActivity", "paramString:" + filePath);
			// The extension is the text after the last dot in the whole path, so
			// "/sdcard/report.pdf" gives "pdf"; with no dot it stays empty.
			int dotIndex = filePath.lastIndexOf('.');
			if (dotIndex < 0) {
				LogUtils.d("OpenFileActivity", "i <= -1");
			} else {
				extension = filePath.substring(dotIndex + 1);
				LogUtils.d("OpenFileActivity", "paramString.substring(i + 1)------>" + extension);
			}
		}
		fileExtension = extension;
		// An empty or unlisted extension is not embedded: a toast says the format is unsupported
		// and the file goes to an external app.
		if (TextUtils.isEmpty(fileExtension)
				|| !previewTypes.contains(fileExtension.toUpperCase())) {
			ToastHelper.show("暂不支持预览此格式文件");
			FileUtils.openFile(OpenFileActivity.this, new File(filePath));
			finish();
			return;
		}
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.root_view);
		readerView = new TbsReaderView(this, this);
		// -1, -1 makes the reader fill the root layout.
		rootLayout.addView(readerView, -1, -1);
		Bundle bundle_path = new Bundle();
		bundle_path.putString("filePath", filePath);
		bundle_path.putString("tempPath", Environment
				.getExternalStorageDirectory().getPath());

		// openFile is called only when preOpen accepts the extension.
		if (readerView.preOpen(fileExtension, false)) {
			readerView.openFile(bundle_path);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		stopReader();
		setIntent(intent);
		loadFile();
	}

	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}

	@Override
	protected void onDestroy() {
		stopReader();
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
}
