/*
 * Reads the device's network identity: a local IPv4 address, found by walking every network
 * interface, and the BSSID of the current Wi-Fi connection, read through the application's
 * WifiManager.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

	/** The phone's first IPv4 address other than loopback, or "" when it has none. */
	public static String getIpAddress() {
		try {
			// Interfaces and their addresses are walked in the order the system lists them, so the
			// first non-loopback IPv4 address wins and IPv6 addresses are skipped.
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtils.e("NetworkUtils", e.toString());
		}
		return "";
	}

	/** The BSSID of the Wi-Fi access point the phone is connected to. */
	public static String getBssid() {
		WifiManager wifi = (WifiManager) WhistleApplication.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getBSSID();
	}
}
