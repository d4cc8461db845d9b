// Stand-in for Google Analytics v3's logger interface.
package com.google.analytics.tracking.android;

public interface Logger {
	enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	void setLogLevel(LogLevel level);
}
