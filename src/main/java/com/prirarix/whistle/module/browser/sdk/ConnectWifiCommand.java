/*
 * Keeps the network details a page supplied. execute runs WifiConnector.connect on a new thread,
 * then posts the boolean result to the main looper so the callback may touch views. Each execute
 * starts its own thread.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.module.browser.utils.WifiConnector;

/**
 * A page's request to join a Wi-Fi network: connects off the main thread and reports the result
 * on the main thread.
 */
public class ConnectWifiCommand {

	final Context context;
	final String ssid;
	final String user;
	final String password;
	final String security;

	public ConnectWifiCommand(Context context, String ssid, String user, String password, String security) {
		// Keeping the application context means the background thread holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
		this.ssid = ssid;
		this.user = user;
		this.password = password;
		this.security = security;
	}

	public void execute(final WifiConnector.ConnectCallback callback) {
		new Thread() {
			@Override
			public void run() {
				final boolean result = new WifiConnector(context).connect(ssid, user, password,
						WifiConnector.SecurityMode.wrap(security));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}.start();
	}
}
