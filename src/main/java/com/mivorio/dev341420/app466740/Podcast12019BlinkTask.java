/*
 * Toggles the current-time text between visible and invisible on each run, using autoStartPending
 * as the phase flag; it does nothing without the view and does not repost itself.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12019BlinkTask implements Runnable {
	final Podcast12019 podcast;

	Podcast12019BlinkTask(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.autoStartPending) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.autoStartPending = !podcast.autoStartPending;
		}
	}
}
