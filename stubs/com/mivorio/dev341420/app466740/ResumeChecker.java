// Stand-in for the ad SDK's check whether an activity is in the resumed state, used by
// OverlayBanner before it schedules the banner's slide-out. No SDK tracks the activities here,
// so no activity counts as resumed and the banner simply stays.
package com.mivorio.dev341420.app466740;

import android.app.Activity;

final class ResumeChecker {

	private ResumeChecker() {
	}

	static boolean isResumed(Activity activity) {
		return false;
	}
}
