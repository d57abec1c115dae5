// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Hands out trackers. Nothing is sent anywhere: a tracker only logs its hits.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Builds a new tracker on every call, unlike the library, which reuses one tracker per
	 * tracking id.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public Logger getLogger() {
		return mLogger;
	}

	/**
	 * No effect: no hit is ever sent.
	 */
	public void setDryRun(boolean dryRun) {
	}

	/**
	 * No effect: no hit is ever sent.
	 */
	public void setAppOptOut(boolean optOut) {
	}
}
