package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Blink task of Podcast12023_Episode while playback is paused. Each run toggles the time view's
 * visibility and flips updatePending, which holds the blink phase.
 */
final class ProgressLoopTask implements Runnable {
	private final Podcast12023_Episode episode;

	ProgressLoopTask(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.timeCurrentView != null) {
			episode.timeCurrentView.setVisibility(episode.updatePending ? View.VISIBLE : View.INVISIBLE);
			episode.updatePending = !episode.updatePending;
		}
	}
}
