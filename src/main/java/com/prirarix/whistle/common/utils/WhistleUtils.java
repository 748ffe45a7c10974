/*
 * Static helpers shared across screens: they update the current user, cache app details, open
 * chats, the in-app browser and dialogs, and check the network before loads. The chat openers all
 * target ChatActivity with EaseUI's extras for chat type and peer id. The network checks all rest
 * on isNetworkAvailable and differ only in how they report being offline, either with a toast or
 * with the loading view's error state.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseUtils;
import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.browser.view.InnerBrowser;
import com.prirarix.whistle.module.chat.view.ChatActivity;

import java.io.File;
import java.net.URLDecoder;

public class WhistleUtils {

	public static final Gson gson = new Gson();

	/** My info from the school service becomes the current user; the sign-in tickets kept here stay. */
	public static void updateMyInfo(UserBean myInfo) {
		// A current user must exist. Its password and tickets are copied onto myInfo before the
		// swap, so whatever myInfo held for them is replaced by the kept values.
		UserBean me = WhistleApplication.getInstance().getCurrentUser();
		myInfo.setPword(me.getPword());
		myInfo.setTgtBeans(me.getTgtBeans());
		WhistleApplication.getInstance().setCurrentUser(myInfo);
	}

	/** Keeps an app's details in the preferences under "app_" and its id. */
	public static void cacheAppBean(AppBean app) {
		// apply writes in the background, and a later app with the same id overwrites the same
		// entry.
		PreferenceManager.getDefaultSharedPreferences(WhistleApplication.getInstance()).edit()
				.putString("app_" + app.getApp_id(), gson.toJson(app)).apply();
	}

	public static String getVersionName(Context context) {
		try {
			// The flag 0 asks for no extra package data, and an unknown package name gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Where downloaded files go; made when missing. */
	public static String getDownloadDir() {
		File dir = WhistleApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// mkdirs does nothing when the folder already exists, so this can be called on every
		// download.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The last path segment of a URL or path, without query, decoded. */
	public static String getFileName(String url) {
		String path = url.replaceFirst("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}

	/** The icon shown next to a teacher's name. */
	public static WhistleIconFont.Icon getTeacherIcon(Context context) {
		// The context is not used, so the same icon is always returned.
		return WhistleIconFont.Icon.ico_teacher_flag;
	}

	public static WhistleIconFont.Icon getTeacherFlagIcon(Context context) {
		return getTeacherIcon(context);
	}

	/** " - title" after a member's org, nothing without a title. */
	public static String getUserSuffix(OrgUserBean user) {
		// A null or empty title both give "", and "Dean", for example, gives " - Dean".
		return TextUtils.isEmpty(user.getTitle()) ? "" : " - " + user.getTitle();
	}

	/** Puts emptyView beside the list and makes it the list's empty view. */
	public static void attachEmptyView(ListView listView, View emptyView) {
		((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
		// ListView hides itself and shows emptyView whenever its adapter is empty. emptyView was
		// just added to the list's parent, which must be a ViewGroup, with -1 for both sizes,
		// which is MATCH_PARENT.
		listView.setEmptyView(emptyView);
	}

	/** Opens the chat with a user. */
	public static void startChat(Context context, String jid, String name, String sex) {
		Intent intent = new Intent(context, ChatActivity.class);
		// EaseUI's extras select a one-to-one chat with jid as the peer, and the name and sex
		// extras are carried along to the chat screen.
		intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		intent.putExtra(EaseConstant.EXTRA_USER_ID, jid);
		intent.putExtra(ChatActivity.EXTRA_NAME, name);
		intent.putExtra("sex", sex);
		context.startActivity(intent);
	}

	/** Opens the chat of a group. */
	public static void startGroupChat(Context context, String groupId) {
		Intent intent = new Intent(context, ChatActivity.class);
		// Opens the same screen as startChat, but the group type makes groupId the conversation
		// id, and no name extra is passed.
		intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP);
		intent.putExtra(EaseConstant.EXTRA_USER_ID, groupId);
		context.startActivity(intent);
	}

	/** Shows a user's name and identity. */
	public static void showUserInfo(Context context, UserBean user) {
		new AlertDialog.Builder(context).setTitle(user.getName()).setMessage(user.getIdentity())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** A group member's details. */
	public static void showUserDetail(Context context, UserBean user) {
		showUserInfo(context, user);
	}

	/** Whether a network is connected; when none is, says so in a toast. */
	public static boolean checkNetwork(Context context) {
		// When offline, the caller gets a toast and false. The overload taking a loadingView shows
		// the error in place instead.
		if (isNetworkAvailable(context)) {
			return true;
		}
		ToastHelper.show(context.getString(R.string.network_unavailable));
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, and a network that exists but is not connected also counts
		// as unavailable.
		return info != null && info.isConnected();
	}

	/** false, with the network error and its reload button in loadingView, when offline. */
	public static boolean checkNetwork(Context context, WhistleLoadingView loadingView) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			loadingView.showError(context.getString(R.string.network_unavailable));
		}
		return available;
	}

	/** false, with a toast, when a reload finds no network; loadingView keeps its state. */
	public static boolean checkNetworkForReload(Context context, WhistleLoadingView loadingView) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			ToastHelper.show(context.getString(R.string.network_unavailable));
		}
		return available;
	}

	/** Opens the URL in the in-app browser. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(context, InnerBrowser.class).putExtra(InnerBrowser.EXTRA_URL, url);
		// Starting an activity from a context that is not an Activity, such as the application,
		// needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static Uri getFileUri(Context context, String filePath) {
		return EaseUtils.parseUri(context, filePath);
	}

	public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
		// The dialog is indeterminate, a spinner with no progress value. cancelable lets back
		// close it, and the dialog is returned so the caller can dismiss it.
		return ProgressDialog.show(context, null, message, true, cancelable);
	}

	/** Opens the chat with the school's AI service, whose IM account is "admin". */
	public static void openAiService(Context context) {
		Intent intent = new Intent(context, ChatActivity.class);
		// Unlike startChat, no chat type extra is set here, and EXTRA_AI_SERVICE marks the chat
		// for ChatActivity.
		intent.putExtra(EaseConstant.EXTRA_USER_ID, "admin");
		intent.putExtra(ChatActivity.EXTRA_NAME, context.getString(R.string.ai_service));
		intent.putExtra(ChatActivity.EXTRA_AI_SERVICE, true);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Gets a chat screen ready: a chat opened from elsewhere starts with the keyboard hidden. */
	public static void prepare(Context context) {
		if (context instanceof Activity) {
			((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * A dialog with title, message and the two buttons; each listener (may be null) runs after the dialog closes.
	 * style is taken as given and not used.
	 */
	public static void showConfirmDialog(Context context, int title, int message, int confirm, int cancel, boolean cancelable,
			final View.OnClickListener confirmListener, final View.OnClickListener cancelListener, int style) {
		// The buttons are built with null listeners and given real ones after show(), because
		// getButton returns null until the dialog is shown. Listeners set directly on a button do
		// not close the dialog, so each one calls dismiss itself.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(confirm, null).setNegativeButton(cancel, null).setCancelable(cancelable).show();
		for (final int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// which is final for each pass of the loop, so each button's closure keeps its
					// own constant and picks the matching listener.
					View.OnClickListener listener = which == AlertDialog.BUTTON_POSITIVE ? confirmListener : cancelListener;
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
	}
}
