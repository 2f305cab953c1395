/*
 * Stateless static helpers for input checks, device and network info, and small conversions; no
 * method shares state with another.
 */
package com.misavex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Pattern;

/*******************************
 * 作用：常用工具方法
 ********************************/
public class AppUtil {

	/**
	 * 字符串为null或只有空白时为空
	 */
	public static boolean isEmpty(String str) {
		// The check trims first: "  " counts as empty and " a " does not.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 手机号码格式：1开头的11位数字
	 */
	public static boolean checkOutIsPhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		// matches needs the whole string: a 1, then a digit from 3 to 9, then nine digits, 11 in
		// all. "13800000000" passes, while "12800000000" or a "+86" prefix fails.
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 只由字母和数字组成
	 */
	public static boolean check(String str) {
		if (str == null) {
			return false;
		}
		// The + needs at least one character, so "" is false; non-ASCII letters are rejected.
		return Pattern.matches("^[A-Za-z0-9]+$", str);
	}

	/**
	 * 是否含有中文
	 */
	public static boolean isContainsChinese(String str) {
		if (str == null) {
			return false;
		}
		// find looks for any one character in the basic CJK ideograph range; "abc中" returns true.
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 设备唯一标识（ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 本机IP：优先取WIFI地址，否则取网卡上第一个非回环的IPv4地址
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// getIpAddress packs IPv4 lowest byte first, hence the shifts below: 0x0100A8C0
			// becomes 192.168.0.1. A value of 0 falls through to the interface scan.
			int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
			if (ip != 0) {
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins; IPv6
					// addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when no address is found or the scan throws.
		return "";
	}

	/**
	 * 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 when the package cannot be found.
			return 0;
		}
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5, cast to 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置下拉刷新进度条的颜色
	 */
	public static void initSwipeRefreshLayoutColor(Context context, SwipeRefreshLayout swipeRefreshLayout) {
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * [min, max)之间的随机数
	 */
	public static int nextInt(int min, int max) {
		// max - min must be positive, or Random.nextInt throws IllegalArgumentException.
		// nextInt(5, 8) yields 5, 6 or 7.
		return min + new Random().nextInt(max - min);
	}

	/**
	 * 字符串转int，不能转换时为0
	 */
	public static int stringConversionInt(String str) {
		try {
			// Null, blank, decimal and out-of-range input all land in the catch and give 0; " 42 "
			// gives 42.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
