/*
 * Activity base that checks a set of runtime permissions, asks the system only for the missing
 * ones and reports the outcome to one PermissionCallback. requestPermission holds the callback
 * until onRequestPermissionsResult consumes it, so only one request is tracked at a time. A second
 * call made before the answer replaces the first callback.
 */
package com.prirarix.baselib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.prirarix.baselib.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer to a {@link PermissionCallback}.
 */
public class PermissionActivity extends FragmentActivity {

	/**
	 * The request code that ties the system's answer to this class's request; answers with any
	 * other code are passed over.
	 */
	private static final int REQUEST_PERMISSION = 0x7f01;
	private PermissionCallback permissionCallback;

	public abstract static class PermissionCallback {
		public abstract void onGranted();

		/**
		 * By default it shows a toast naming the denied permissions; subclasses may override it.
		 */
		public void onDenied(Context context, List<String> deniedPermissions) {
			ToastHelper.show("缺少权限：" + deniedPermissions);
		}
	}

	/** onGranted runs at once when every permission is already granted; otherwise the user is asked. */
	public void requestPermission(String[] permissions, PermissionCallback callback) {
		// Only permissions not yet granted are requested, so the answer lists just those.
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onGranted();
			return;
		}
		// Stored only when the system is asked; when every permission is already granted the field
		// is left untouched.
		permissionCallback = callback;
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Cleared before the callback runs, so a callback that starts a new request does not have
		// its new callback wiped afterwards.
		PermissionCallback callback = permissionCallback;
		if (requestCode != REQUEST_PERMISSION || callback == null) {
			return;
		}
		permissionCallback = null;
		List<String> denied = new ArrayList<>();
		// Each permission is checked against its own result; if the arrays come back empty,
		// nothing counts as denied and onGranted runs.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			callback.onGranted();
		} else {
			callback.onDenied(this, denied);
		}
	}
}
