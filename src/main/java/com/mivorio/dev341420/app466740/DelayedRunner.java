package com.mivorio.dev341420.app466740;

import android.os.Handler;

/**
 * Simple helper for delaying a runnable
 * 
 */
public final class DelayedRunner {

	private boolean scheduled;
	/**
	 * Delay in milliseconds, 500 by default. It is package-visible and can be changed before
	 * start.
	 */
	int delayMillis = 500;
	Runnable action;
	Runnable runnable;
	Handler handler;

	public DelayedRunner(Runnable delayedRunnable) {
		super();
		
		if (delayedRunnable != null) {
			this.action = delayedRunnable;
			this.runnable = new DelayedRunnable(this);
		}
		// Bound to the constructing thread's Looper, so the runner must be created on such a
		// thread.
		this.handler = new Handler();
	}

	/** Start performing the action */
	public final void start() {
		// Only schedule once until cancelled
		if (!scheduled) {
			handler.postDelayed(runnable, delayMillis);
			scheduled = true;
		}
	}
	
	/** Stop performing the action */
	public final void cancel() {
		handler.removeCallbacks(runnable);
		scheduled = false;
	}
	
}
