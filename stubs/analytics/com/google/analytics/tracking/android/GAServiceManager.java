// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

/**
 * Nothing is queued, so there is nothing to dispatch.
 */
public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
