package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hyphenate.easeui.utils.EaseUtils;
import com.prirarix.whistle.module.browser.view.InnerBrowser;

public class WhistleUtils {

	/** Opens the URL in the in-app browser. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(context, InnerBrowser.class).putExtra(InnerBrowser.EXTRA_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static Uri getFileUri(Context context, String filePath) {
		return EaseUtils.parseUri(context, filePath);
	}

	public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
		return ProgressDialog.show(context, null, message, true, cancelable);
	}

	/** Opens the chat with the school's AI service: written by the AI service issue. */
	public static void openAiService(Context context) {
	}
}
