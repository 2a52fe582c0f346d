// Stand-in for the analytics SDK that the About dialog initializes before hiding its notice.
// No analytics service is available, so it does nothing.
package com.mivorio.dev341420.app466740;

final class AnalyticsHelper {

	private AnalyticsHelper() {
	}

	static void initialize() {
	}
}
