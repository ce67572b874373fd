/*
 * Static logging helpers that write to Logcat under one fixed tag with a shared message prefix,
 * but only while MagicFingerResources reports reload enabled; otherwise each call does nothing.
 */
package com.ralneza.waller.utils;

import android.util.Log;

public final class DebugLog {
	
	private static final String TAG = "alexdoe";// 标签使用的固定前缀. Prefix for tag to ease search.
	private static final String MESSAGE_PREFIX = "magic ****** ";
	
	public static void logInfo(String msg){
		// The flag is read on every call, so changing it takes effect on the next log line.
		if(MagicFingerResources.getInstance().isReloadEnabled()){
			Log.i(TAG, MESSAGE_PREFIX + msg);
		}
	}
	
	public static void logDebug(String msg){
		if(MagicFingerResources.getInstance().isReloadEnabled()){
			Log.d(TAG, MESSAGE_PREFIX + msg);
		}
	}
	
	public static void logWarn(String msg){
		if(MagicFingerResources.getInstance().isReloadEnabled()){
			Log.w(TAG, MESSAGE_PREFIX + msg);
		}
	}
	
	public static void logError(String msg){
		if(MagicFingerResources.getInstance().isReloadEnabled()){
			Log.e(TAG, MESSAGE_PREFIX + msg);
		}
	}  

}
