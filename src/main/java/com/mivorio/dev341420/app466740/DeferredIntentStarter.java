package com.mivorio.dev341420.app466740;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity when run; given to LifecycleHelper.runDeferred to open the next screen. */
final class DeferredIntentStarter implements Runnable {

	private final Activity activity;
	private final Intent intent;

	DeferredIntentStarter(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
