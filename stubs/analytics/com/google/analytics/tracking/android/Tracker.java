// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Logs each hit under the tag "GAv3" instead of sending it.
 */
public class Tracker {
	private static final String TAG = "GAv3";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + mTrackingId + " " + params);
	}
}
