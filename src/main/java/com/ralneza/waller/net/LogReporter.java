/*
 * Reports an event to a log endpoint as a GET request. The query carries the app key, version,
 * user token, event type and up to five extra values. getInstance keeps one shared reporter whose
 * endpoint is fixed from the first context passed in. report moves URL building and the request
 * onto the application executor and only logs the server's reply.
 */
package com.ralneza.waller.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

public class LogReporter {

	private static final String LOG_URL = "http://192.168.5.222/logserver/log?";
	private static final String LOG_PATH = "logserver/log?";
	private static final String TAG = LogReporter.class.getSimpleName();

	/**
	 * These codes are public for callers; buildUrl itself only writes the integer type argument
	 * into the query.
	 */
	public static final int EVENT_1 = 1;
	public static final int EVENT_2 = 2;
	public static final int EVENT_3 = 3;
	public static final int EVENT_4 = 4;
	public static final int EVENT_5 = 5;
	public static final int EVENT_6 = 6;
	public static final int EVENT_7 = 7;
	public static final int EVENT_8 = 8;
	public static final int EVENT_9 = 9;
	public static final int EVENT_10 = 10;
	public static final int EVENT_11 = 11;
	public static final int EVENT_12 = 12;
	public static final int EVENT_13 = 13;
	public static final int EVENT_14 = 14;
	public static final int EVENT_15 = 15;
	public static final int EVENT_16 = 16;
	public static final int EVENT_17 = 17;

	public static final int ACTION_1 = 1;
	public static final int ACTION_2 = 2;
	public static final int ACTION_3 = 3;
	public static final int ACTION_4 = 4;

	public static final int SOURCE_1 = 1;
	public static final int SOURCE_2 = 2;
	public static final int SOURCE_3 = 3;
	public static final int SOURCE_4 = 4;
	public static final int SOURCE_5 = 5;
	public static final int SOURCE_6 = 6;

	/**
	 * Positional names for report's varargs: args[0] goes under fa, args[1] under fb, and so on.
	 */
	private static final String[]
		PARAM_KEYS = new String[] {"fa", "fb", "fc", "fd", "fe"};
	private String logUrl = "";

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built reporter to
	 * other threads.
	 */
	private static volatile LogReporter INSTANCE = null;

	private LogReporter(Context context) {
		if (MagicFingerResources.getInstance().isAutoSaveEnabled())
			logUrl = LOG_URL;
		else
			logUrl = AppPreferences.getUrlHost(context) + LOG_PATH;
	}

	public static LogReporter getInstance(Context context) {
		// Later calls ignore their context, so the endpoint picked for the first caller stays for
		// the life of the process.
		if (INSTANCE == null) {
			synchronized (LogReporter.class) {
				if (INSTANCE == null)
					INSTANCE = new LogReporter(context);
			}
		}
		return INSTANCE;
	}

	public void report(final Context context, final int type, final String... args) {
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override public void run() {
				String result = buildUrl(context, type, args);
				DebugLog.logError(TAG + "===========result:" + result);
			}
		});
	}

	private String buildUrl(Context context, int type, String... args) {
		StringBuilder sb = new StringBuilder(logUrl);
		sb.append("appkey=").append(AppUtils.getMetaDataString(context, "MAGIC_APPKEY"));
		sb.append("&platform=").append("magic_android_v").append(AppUtils.getVersionName(context));
		sb.append("&vno=").append(AppUtils.getVersionCode(context));
		sb.append("&token=").append(AppPreferences.getUserToken(context));
		sb.append("&type=").append(type);
		// All five keys are written every time; with two args the query ends with
		// &fa=x&fb=y&fc=&fd=&fe=, and args beyond the fifth are dropped.
		for (int i = 0; i < PARAM_KEYS.length; i++) {
			if (i < args.length)
				sb.append("&").append(PARAM_KEYS[i]).append("=").append(encodeParam(args[i]));
			else sb.append("&").append(PARAM_KEYS[i]).append("=");
		}
		return HttpClient.get(sb.toString());
	}

	private static String encodeParam(String value) {
		// A null arg comes back as null, which StringBuilder appends as the text null.
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
