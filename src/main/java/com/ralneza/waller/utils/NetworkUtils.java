/*
 * Answers connectivity questions through ConnectivityManager: whether any network is usable or
 * connected, whether Wi-Fi or mobile data is connected, and which of the two is active.
 * getNetworkTypeName turns the connection into a short label, checking Wi-Fi first and then
 * mapping the mobile subtype to 2g, 3g or 4g. Most methods return false, TYPE_MOBILE or a similar
 * default when the context is null.
 */
package com.ralneza.waller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	/**
	 * True when the active network exists and reports itself available; it does not have to be
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context){
		boolean connected = false;
		if(context != null){
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getActiveNetworkInfo();
			if(info != null && info.isAvailable()){
				connected = true;
			}
		}
		return connected;
	}
	
	/**
	 * Scans every network the manager reports and stops at the first one in CONNECTED state; a
	 * null or empty list gives false.
	 */
	public static boolean isAnyNetworkConnected(Context context){
		boolean connected = false;
		if(context != null){
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cmgr != null){
				NetworkInfo[] infos = cmgr.getAllNetworkInfo();
				if(infos!=null && infos.length>0){
					for(int i=0;i<infos.length;i++){
						if(infos[i].getState() == NetworkInfo.State.CONNECTED){
							connected = true;
							break;
						}
					}
				}
			}
		}					
		return connected;
	}
	/**
	 * 判断WIFI网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context){
		// Reads the Wi-Fi entry by type and requires CONNECTED state; a null entry gives false.
		boolean wifiConnected = false;
		if(context != null){
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiConnected = info != null && State.CONNECTED == info.getState();
		}
		return wifiConnected;
	}
	
	public static int getActiveNetworkType(Context context){
		// Defaults to TYPE_MOBILE, so having no active network, or an active network of any type
		// other than Wi-Fi, is reported as mobile.
		int type = ConnectivityManager.TYPE_MOBILE;		
		if(context != null){
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getActiveNetworkInfo();
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
				type = ConnectivityManager.TYPE_WIFI;
			}
		}
		return type;
	}
	
	/**
	 * 判断MOBILE网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isMobileConnected(Context context){
		// Same check as isWifiConnected, applied to the TYPE_MOBILE entry.
		boolean mobileConnected = false;
		if(context != null){
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileConnected = info != null && State.CONNECTED == info.getState();
		}
		return mobileConnected;
	}
	
	/**
	 * 获取网络类型
	 * @param context
	 * @return
	 */
	public static String getNetworkTypeName(Context context){
		// Returns "wf" for connected Wi-Fi, a generation label or subtype name for connected
		// mobile data, and an empty string otherwise.
		String netType = "";
		if(isWifiConnected(context)){	//先确认wifi是否打开
			netType = "wf";
		}else{
			ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State state = info == null ? null : info.getState();
			if (State.CONNECTED == state) {
				int type = info.getSubtype();
				// The subtype name stays as the result when the switch knows no case for the
				// subtype and the name is not one of the three 3G names; e.g. an unknown subtype
				// named X returns X.
				netType = info.getSubtypeName();
			    switch (type) {
			    case TelephonyManager.NETWORK_TYPE_1xRTT:
			    case TelephonyManager.NETWORK_TYPE_CDMA:
			    case TelephonyManager.NETWORK_TYPE_EDGE:
			    case TelephonyManager.NETWORK_TYPE_GPRS:
			    case TelephonyManager.NETWORK_TYPE_IDEN:
			        netType = "2g";
			    	break;
			    case TelephonyManager.NETWORK_TYPE_EHRPD:
			    case TelephonyManager.NETWORK_TYPE_EVDO_0:
			    case TelephonyManager.NETWORK_TYPE_EVDO_A:
			    case TelephonyManager.NETWORK_TYPE_EVDO_B:
			    case TelephonyManager.NETWORK_TYPE_HSDPA:
			    case TelephonyManager.NETWORK_TYPE_HSPA:
			    case TelephonyManager.NETWORK_TYPE_HSUPA:
			    case TelephonyManager.NETWORK_TYPE_HSPAP:
			    case TelephonyManager.NETWORK_TYPE_UMTS:
			        netType = "3g";
			    break;
			    case TelephonyManager.NETWORK_TYPE_LTE:
			        netType = "4g";
			    break;
			    default:
			        // Names are compared ignoring case, so "wcdma" also maps to 3g.
			        if (netType.equalsIgnoreCase("TD-SCDMA") ||
			                netType.equalsIgnoreCase("WCDMA") ||
			                    netType.equalsIgnoreCase("CDMA2000")) {
			            netType = "3g";
			        }
			    break;
			    }
			} else {
			   netType = "";
			}
		}					
		return netType;
	}
}
