/*
 * Holds process-wide state. It becomes the static instance in onCreate, and screens reach it
 * through getInstance. onCreate also registers a group-change listener with EMClient, sets up
 * ARouter and the image loader, and builds the managers that take the Context. The signed-in user
 * is cached in memory and stored as JSON under "current_user" in the default shared preferences.
 */
package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.GsonUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.entity.ConfigInfo;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.GroupChangeListener;
import com.prirarix.whistle.common.manager.GroupManager;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.ImagePickManager;
import com.prirarix.whistle.common.manager.MessageDbManager;
import com.prirarix.whistle.common.manager.ReceiverManager;
import com.prirarix.whistle.common.manager.UserCache;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

public class WhistleApplication extends BaseApplication {

	/**
	 * Null until onCreate runs; getInstance returns null before then.
	 */
	private static WhistleApplication instance;
	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread.
	 */
	private Handler handler;
	private UserBean currentUser;
	/** The activity in front (the last one resumed), or null when none is. */
	public Activity currentActivity;
	public String smsUrlFlag = "";
	public ConfigInfo configInfo = new ConfigInfo();
	public ImagePickManager imagePickManager = new ImagePickManager();
	public IMSettingManager imSettingManager;
	public UserCache userCache = new UserCache();
	public MessageDbManager messageDbManager;
	public ReceiverManager receiverManager;
	public final GroupManager groupManager = new GroupManager();
	public final UrlConfig urlConfig = new UrlConfig();
	/** The chosen school's configuration, as getSchoolInfo answers it. */
	public GetSchoolCloudConfigResultBean schoolInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code run by the setup steps below can already reach getInstance.
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		EMClient.getInstance().groupManager().addGroupChangeListener(new GroupChangeListener());
		ARouter.init(this);
		ImageLoaderUtils.init(this);
		imSettingManager = new IMSettingManager(this);
		messageDbManager = new MessageDbManager(this);
		receiverManager = new ReceiverManager(this);
	}

	public static WhistleApplication getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	/** The signed-in user kept in preferences, else the default user. */
	public UserBean getCurrentUser() {
		if (currentUser == null) {
			String json = preferences().getString("current_user", null);
			// Read from preferences once and then cached. A missing key yields the shared default
			// instance, not a new object, so editing it changes the default for every caller.
			currentUser = json == null ? UserBean.getDefaultUser() : GsonUtils.fromJson(json, UserBean.class);
		}
		return currentUser;
	}

	public void setCurrentUser(UserBean user) {
		currentUser = user;
		// apply writes in the background; the cached field makes the new user visible at once.
		preferences().edit().putString("current_user", JsonUtils.toJson(user)).apply();
	}

	/** The verify code the school service gave at sign-in. */
	public String getVerifyCode() {
		// Returns an empty string when nothing is stored; this class never writes "verify_code".
		return preferences().getString("verify_code", "");
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
