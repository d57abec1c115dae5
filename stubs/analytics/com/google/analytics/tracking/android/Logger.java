// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

public class Logger {
	/**
	 * Only INFO here; the library also has VERBOSE, WARNING and ERROR.
	 */
	public enum LogLevel {
		INFO
	}

	/**
	 * No effect: the tracker logs every hit at info level.
	 */
	public void setLogLevel(LogLevel level) {
	}
}
