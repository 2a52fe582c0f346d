package com.mivorio.dev341420.app466740;

/**
 * DelayedRunner's scheduled step: runs the runner's action, then schedules itself again, so the
 * action repeats every delayMillis until the runner is cancelled.
 */
final class DelayedRunnable implements Runnable {

	private final DelayedRunner runner;

	DelayedRunnable(DelayedRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		runner.action.run();
		runner.handler.postDelayed(this, runner.delayMillis);
	}
}
