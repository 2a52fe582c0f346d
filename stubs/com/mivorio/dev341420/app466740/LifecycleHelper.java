// Stand-in for the ad and analytics SDK's activity lifecycle wrapper (interstitials, banners and
// session tracking). No SDK is available, so the hooks do nothing; runDeferred, the slot where an
// interstitial was shown before a new screen, runs its Runnable at once.
package com.mivorio.dev341420.app466740;

import android.app.Activity;
import android.widget.LinearLayout;

final class LifecycleHelper {

	private LifecycleHelper() {
	}

	static void onCreate(Activity activity) {
	}

	/** The content layout was the banner slot; it is left as it is (it may be null). */
	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	/** Must not finish the activity: the caller's super.onBackPressed() does that. */
	static void onBackPressed(Activity activity) {
	}

	/** Runs the Runnable at once; it is what opens the next screen. */
	static void runDeferred(Activity activity, Runnable runnable) {
		runnable.run();
	}
}
