/*
 * Reports whether the device has a usable network and labels the active one as "WIFI", "2G", "3G",
 * "4G", "UnKnow" or an empty string. getNetType and getNetWork each fetch the active NetworkInfo
 * and require it to be connected and available. They then fold mobile sub-types into TYPE_MOBILE
 * through getSwitchedType and map the telephony network type according to the device API level;
 * getNetType does that mapping through updateNetProvider. The string lookups catch every exception
 * and return the empty string instead. The three boolean checks differ in which networks and which
 * states they accept.
 */
package com.jalrarex.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
	/** 获取当前网络类型 **/
	public static String getNetType(Context context) {
		// Stays empty when there is no connectivity service, no active network, a network that is
		// not both connected and available, or an exception during the lookup.
		String netType = "";
		ConnectivityManager connectMgr = null;
		NetworkInfo info = null;
		try {
			connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr == null)
				return netType;
			info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.isAvailable()) {
				// updateNetProvider catches nothing itself, so any exception it raises ends in the
				// catch below.
				netType = NetUtil.updateNetProvider(context, info.getType());
			}
		} catch (Exception e) {
		}

		return netType;
	}
	
	/**
	 * 运营商类型
	 * @param context
	 * @return 始终为空字符串
	 */
	public static String getCarrier(Context context) {

		String carrier = "";
		ConnectivityManager connectMgr = null;
		NetworkInfo info = null;
		try {
			connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr == null)
				return carrier;
			info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.isAvailable()) {
				int type = info.getType();
				type = NetUtil.getSwitchedType(type);
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService("phone");
				if (telephonyManager != null) {
					NetUtil.initSubscriberId(context, null);
					telephonyManager.getNetworkType();
				}
			}
		} catch (Exception e) {
		}
		return carrier;
	}

	/** 获取当前网络类型：WIFI、2G、3G、4G、UnKnow，无法判断时为空字符串 **/
	public static String getNetWork(Context context) {
		// Also returned empty for connected types that are neither mobile nor Wi-Fi, such as
		// Ethernet.
		String netWork = "";
		ConnectivityManager connectMgr = null;
		NetworkInfo info = null;
		try {
			connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr == null)
				return netWork;
			info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.isAvailable()) {
				int currType = info.getType();
				// Folding keeps HIPRI, MMS, SUPL and DUN connections on the mobile branch below
				// instead of leaving the result empty.
				int type = NetUtil.getSwitchedType(currType);

				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService("phone");
				// Stays 0, which is TelephonyManager.NETWORK_TYPE_UNKNOWN, when the telephony
				// service is missing; that yields "UnKnow" below API 11 and "" from API 13 on.
				int networkType = 0;
				if (telephonyManager != null) {
					NetUtil.initSubscriberId(context, null);
					networkType = telephonyManager.getNetworkType();
				}

				if (type == ConnectivityManager.TYPE_MOBILE) {
					if (android.os.Build.VERSION.SDK_INT < 11) {
						// This older table has no entry for EHRPD, HSPAP or LTE, so an LTE code
						// here gives "UnKnow" rather than "4G".
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							netWork += "2G";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							netWork += "3G";
							break;
						default:
							netWork += "UnKnow";
							break;
						}
					} else if (android.os.Build.VERSION.SDK_INT >= 11) {
						// From API 13 the known 2G, 3G and 4G codes get a label, and on API 11 or 12
						// only codes 13 and 14 do, so any other code leaves netWork as "" even on a
						// mobile connection.
						if (android.os.Build.VERSION.SDK_INT >= 13) {
							netWork += NetUtil.getMobileLabel(networkType);
						} else if (android.os.Build.VERSION.SDK_INT == 11
								|| android.os.Build.VERSION.SDK_INT == 12) {
							if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD)
								netWork += "3G";
							else if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
								netWork += "4G";
						}
					} else {
						netWork += "UnKnow";
					}

				} else if (type == ConnectivityManager.TYPE_WIFI) {
					netWork = "WIFI";
				}
			}
		} catch (Exception e) {
		}
		return netWork;
	}

	/**
	 * Applies the same mapping as getNetWork to the raw connection type from the caller's
	 * NetworkInfo; a failure here reaches getNetType's catch.
	 */
	private static String updateNetProvider(Context context, int currType) {
		int type = NetUtil.getSwitchedType(currType);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService("phone");
		int networkType = 0;
		if (telephonyManager != null) {
			NetUtil.initSubscriberId(context, null);
			networkType = telephonyManager.getNetworkType();
		}
		String netWork = "";
		if (type == ConnectivityManager.TYPE_MOBILE) {
			// Example: HSPAP yields "3G" through getMobileLabel on API 13 or later, "" on API 12,
			// and "UnKnow" below API 11.
			if (android.os.Build.VERSION.SDK_INT < 11) {
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netWork += "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					netWork += "3G";
					break;
				default:
					netWork += "UnKnow";
					break;
				}
			} else if (android.os.Build.VERSION.SDK_INT >= 11) {
				if (android.os.Build.VERSION.SDK_INT >= 13) {
					netWork += NetUtil.getMobileLabel(networkType);
				} else if (android.os.Build.VERSION.SDK_INT == 11
						|| android.os.Build.VERSION.SDK_INT == 12) {
					if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD)
						netWork += "3G";
					else if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
						netWork += "4G";
				}
			} else {
				netWork += "UnKnow";
			}

		} else if (type == ConnectivityManager.TYPE_WIFI) {
			netWork = "WIFI";
		}
		return netWork;
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		// Unlike the string lookups, exceptions from these calls are not caught.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// Returns true as soon as any listed network reports CONNECTED, whether or not it is the
		// active one; a null or empty array gives false.
		NetworkInfo allNetInfo[] = cm.getAllNetworkInfo();
		if (allNetInfo != null && allNetInfo.length > 0) {
			for (int i = 0; i < allNetInfo.length; i++) {

				if (allNetInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean detect(Context mContext) {
		/*
		 * 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		 */
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;

		// 获取当前活动的网络信息
		NetworkInfo info = connectivity
				.getActiveNetworkInfo();
		// Only isAvailable is checked, not isConnected, so this can return true for a network that
		// could connect but has not yet done so.
		if (info != null && info.isAvailable())
			return true;

		return false;
	}

	/**
	 * Unlike detect, this requires the active network to be connected, not just available.
	 */
	public static boolean networkIsConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// True only for TYPE_WIFI or TYPE_MOBILE, so any other connected type returns false.
				if (ConnectivityManager.TYPE_WIFI == info.getType()) {
					return true;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Example: TYPE_MOBILE_MMS becomes TYPE_MOBILE, while TYPE_WIFI or any other non-mobile type
	 * is returned unchanged.
	 */
	private static int getSwitchedType(int type) {
		if (type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_MOBILE_DUN
				|| type == ConnectivityManager.TYPE_MOBILE_HIPRI
				|| type == ConnectivityManager.TYPE_MOBILE_MMS
				|| type == ConnectivityManager.TYPE_MOBILE_SUPL) {
			type = ConnectivityManager.TYPE_MOBILE;
		}
		return type;
	}

	/** Maps a mobile network type code to 2G, 3G or 4G, or "" for any other code. */
	private static String getMobileLabel(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		// EHRPD and HSPAP count as 3G here, whereas the pre-API-11 switches in getNetWork and
		// updateNetProvider send them to "UnKnow".
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "";
		}
	}

	public static void initSubscriberId(Context context, String subscriberId) {
	}
}
