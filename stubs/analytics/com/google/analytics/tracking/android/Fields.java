// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

/**
 * Hit parameter names.
 */
public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
