/*
 * On a fresh start, adds the fragment that ARouter builds for "/calendar/main" into the window's
 * content area.
 */
package com.prirarix.whistle;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.permission.PermissionActivity;

/**
 * The app's start: shows the calendar's main screen.
 */
public class LauncherActivity extends PermissionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			// The cast requires the route to resolve to a support Fragment.
			Fragment fragment = (Fragment) ARouter.getInstance().build("/calendar/main").navigation();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
