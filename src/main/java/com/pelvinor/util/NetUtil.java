/*
 * Walks the device's network interfaces and returns the first non-loopback IPv4 address in the
 * order the system lists them, or null when there is none.
 */
package com.pelvinor.util;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {

	/**
	 * 本机的 IPv4 地址 (非回环), 没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null, hence the check; a SocketException also ends
			// in null after it is logged.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						// With several active interfaces, such as Wi-Fi and mobile data, whichever
						// is listed first wins.
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.i("AppLog_NetUtil", e.toString());
		}
		return null;
	}
}
