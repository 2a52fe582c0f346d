package com.mivorio.dev341420.app466740;

import android.app.Activity;

final class ActivityUtils {

	private ActivityUtils() {
	}

	/** An activity can take new views while it exists and is not finishing. */
	static boolean isUsable(Activity activity) {
		return activity != null && !activity.isFinishing();
	}
}
