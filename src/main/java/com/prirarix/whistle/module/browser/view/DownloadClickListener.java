/*
 * Starts a system download for the file described by the shared DownloadHelper when the download
 * option is tapped. The click posts the work to the application's handler and dismisses the
 * helper's popup at once, so the popup closes before the request is built. The posted task
 * resolves a file name, enqueues a DownloadManager request carrying the stored headers, records
 * the returned id on the helper and reports it to the helper's callback.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.UrlUtils;

import java.io.File;
import java.util.Map;

final class DownloadClickListener implements View.OnClickListener {

	final DownloadHelper helper;

	DownloadClickListener(DownloadHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View view) {
		WhistleApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				// The name carried in info.fileName is preferred; only when it parses to empty is
				// a name derived from the URL, with the Cookie header passed along.
				String fileName = "";
				if(!TextUtils.isEmpty(helper.info.fileName)) {
					fileName = UrlUtils.parseFileName(helper.info.fileName);
				}
				if(TextUtils.isEmpty(fileName)) {
					fileName = UrlUtils.getFileName(helper.info.url, helper.info.headers.get("Cookie"));
				}
				// Keeps the name to one path segment so the file lands directly in the public
				// Downloads folder.
				fileName = lastSegment(fileName);
				LogUtils.i("FILE_NAME", "url --> " + helper.info.url + " | File name -----> " + fileName);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(helper.info.url));
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				// 不在通知栏显示
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, fileName);
				if (helper.info.headers != null && helper.info.headers.size() > 0) {
					for (Map.Entry<String, String> entry : helper.info.headers
							.entrySet()) {
						request.addRequestHeader(entry.getKey(), entry.getValue());
					}
				}
				DownloadManager manager = (DownloadManager) helper.activity.getSystemService(Context.DOWNLOAD_SERVICE);
				// This id is what the helper's dismissListener overwrites with -1 and what the
				// callback receives.
				helper.downloadId = manager.enqueue(request);
				if(helper.callback != null) {
					helper.callback.onEnqueued(helper.downloadId);
				}
			}
		});
		helper.popupWindow.dismiss();
	}

	/**
	 * Returns the last path segment of name, or empty for "." or ".."; null or empty input comes
	 * back unchanged. Example: "a/b/report.pdf" gives "report.pdf", and "../" gives "".
	 */
	private static String lastSegment(String name) {
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		String base = new File(name).getName();
		return "..".equals(base) || ".".equals(base) ? "" : base;
	}
}
