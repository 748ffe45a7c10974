/*
 * Joins a Wi-Fi network synchronously. connect builds a WifiConfiguration for the given security
 * mode, adds or looks up the network and enables it. It then blocks until a supplicant-state
 * receiver reports the connection completed or 20 seconds pass. The calling thread and
 * WiFiConncetReceiver share connected and networkId under one ReentrantLock, and the receiver
 * wakes the caller through its Condition.
 */
package com.prirarix.whistle.module.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.browser.sdk.ConnectWifiCommand;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class WifiConnector {
	final String tag = ConnectWifiCommand.class.getSimpleName();

	public interface ConnectCallback {
		void onResult(boolean result);
	}

	public enum SecurityMode {
		OPEN("open"), WEP(""), WPA_PSK(""), WPA_EAP(""), WPA2_PSK(""), IEEE8021X(
				"");

		String mode;

		SecurityMode(String mode) {
			this.mode = mode;
		}

		public final String getMode() {
			return mode;
		}

		/**
		 * Compares value with each constant's mode string in declaration order, ignoring case;
		 * null, empty or unmatched input falls back to OPEN, and wrap("Open") gives OPEN.
		 */
		public static SecurityMode wrap(String value) {
			if (!TextUtils.isEmpty(value)) {
				SecurityMode[] modes = values();
				for (SecurityMode m : modes) {
					if (m.mode.equalsIgnoreCase(value)) {
						return m;
					}
				}
				return OPEN;
			}
			return OPEN;
		}
	}

	Context context;
	WifiManager wifiManager;

	boolean connected = false;
	/**
	 * Id of the network being joined; the receiver compares it with the current connection's id.
	 */
	int networkId = -1;
	Lock lock;
	Condition connectedCondition;

	WiFiConncetReceiver receiver;

	public WifiConnector(Context context) {
		this.context = context;
		lock = new ReentrantLock();
		connectedCondition = lock.newCondition();
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		receiver = this.new WiFiConncetReceiver();
	}

	/**
	 * Blocks for up to 20 seconds, so call it off the main thread: a receiver registered without a
	 * Handler runs on the main thread and could not report success while that thread waits.
	 */
	public final boolean connect(String ssid, String user, String password,
			SecurityMode security) {
		boolean result = false;
		WifiConfiguration conf = new WifiConfiguration();
		conf.allowedAuthAlgorithms.clear();
		conf.allowedGroupCiphers.clear();
		conf.allowedKeyManagement.clear();
		conf.allowedPairwiseCiphers.clear();
		conf.allowedProtocols.clear();

		// WifiConfiguration expects a text SSID wrapped in double quotes, and the lookup fallback
		// uses the same quoted form.
		conf.SSID = "\"" + ssid + "\"";
		switch (security) {
		case WPA_PSK:
		case WPA2_PSK:
			// A quoted key is read as a passphrase; hiddenSSID makes the system probe for the
			// network even when it does not broadcast.
			conf.preSharedKey = "\"" + password + "\"";
			conf.hiddenSSID = true;
			conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			conf.status = WifiConfiguration.Status.ENABLED;
			break;

		case IEEE8021X:
		case WPA_EAP:
			conf.hiddenSSID = true;
			// WifiEnterpriseConfig exists only from API 18, so on older versions the identity and
			// password are never set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				conf.enterpriseConfig = new WifiEnterpriseConfig();
				conf.enterpriseConfig.setIdentity(user);
				conf.enterpriseConfig.setPassword(password);
				conf.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
			}
			conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			conf.status = WifiConfiguration.Status.ENABLED;
			break;

		case WEP:
			conf.wepKeys[0] = "\"" + password + "\"";
			conf.wepTxKeyIndex = 0;
			break;

		case OPEN:
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;

		default:
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}

		networkId = wifiManager.addNetwork(conf);
		// addNetwork returns -1 on failure. The fallback then reuses a saved network whose SSID
		// matches the quoted form case-insensitively, and the id stays -1 if none matches.
		if (networkId == -1) {
			networkId = findNetworkId(conf.SSID);
		}

		wifiManager.saveConfiguration();
		// Taking the lock before resetting connected and registering the receiver means an early
		// COMPLETED broadcast waits in onReceive until await releases the lock, so its signal is
		// not lost.
		lock.lock();
		connected = false;
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		// Passing true also disables the other configured networks, so the device associates with
		// this one.
		boolean enabled = wifiManager.enableNetwork(networkId, true);
		if (!enabled) {
			lock.unlock();
			result = false;
		} else {
			try {
				// wait for the receiver to report a completed connection
				connectedCondition.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			lock.unlock();
			// The return value of await is ignored. The outcome is whatever the receiver set, so a
			// timeout or an interrupt before COMPLETED gives false.
			result = connected;
		}
		context.unregisterReceiver(receiver);

		return result;
	}

	private int findNetworkId(String SSID) {
		List<WifiConfiguration> list = this.wifiManager.getConfiguredNetworks();
		if (list != null) {
			for (WifiConfiguration c : list) {
				if (SSID.equalsIgnoreCase(c.SSID)) {
					return c.networkId;
				}
			}
		}
		return -1;
	}

	protected class WiFiConncetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				lock.lock();
				WifiInfo info = wifiManager.getConnectionInfo();
				LogUtils.log(tag, "WifiConnectReceiver onReceive : networkId ?= "
						+ (info.getNetworkId() == networkId)
						+ " supplicantState = "
						+ info.getSupplicantState());
				// Both checks are needed because supplicant events also arrive for other networks
				// and for intermediate states such as ASSOCIATING.
				if (info.getNetworkId() == networkId
						&& info.getSupplicantState() == SupplicantState.COMPLETED) {
					connected = true;
					connectedCondition.signalAll();
				}
				lock.unlock();
			}
		}
	}
}
