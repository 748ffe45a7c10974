/*
 * Holds the state one download prompt shares with DownloadClickListener: the hosting activity, its
 * popup, the target description, an optional callback and the id of the enqueued download.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Map;

public final class DownloadHelper {

	static DownloadHelper instance;

	Activity activity;
	PopupWindow popupWindow;
	DownloadInfo info;
	DownloadCallback callback;
	/** 成功提交的下载任务ID */
	long downloadId;
	private final int invalidId = -1;
	View anchorView;
	DownloadHelper() {
	}
	/**
	 * Cancel path: downloadId is set to -1 before the popup closes, so the helper keeps no id for
	 * this prompt.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			downloadId = invalidId;
			if(popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	};

	public interface DownloadCallback {
		void onEnqueued(long downloadId);
	}

	static final class DownloadInfo {
		String url;
		String fileName;
		Map<String, String> headers;
		String contentType;
	}
}
