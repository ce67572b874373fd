/*
 * Sends analytics events through the tracker returned by MagicApplication.getTracker(), building
 * each hit with the HitBuilders event builder; the two log helpers fix the action to "Show" or
 * "Click".
 */
package com.ralneza.waller.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.ralneza.waller.application.MagicApplication;

public final class EventTracker {

	public static void sendEvent(String category, String action, String label) {
		MagicApplication.getTracker().send(
				new HitBuilders.EventBuilder().setCategory(category)
						.setAction(action).setLabel(label).build());
	}

	/**
	 * Sets category, label and a numeric value but no action.
	 */
	public static void sendEventWithValue(String category, String label, long value) {
		MagicApplication.getTracker().send(
				new HitBuilders.EventBuilder().setCategory(category).setLabel(label)
						.setValue(value).build());
	}
	
	public static void logShow(String category, String label) {
		sendEvent(category, "Show", label);
	}
	
	public static void logClick(String category, String label) {
		sendEvent(category, "Click", label);
	}
}
