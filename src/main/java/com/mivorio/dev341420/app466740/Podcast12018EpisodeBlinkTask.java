/*
 * Toggles the current-time text between visible and invisible on each run, using cacheReady as the
 * phase flag; it does nothing without the view and does not repost itself.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12018EpisodeBlinkTask implements Runnable {
	final Podcast12018_Episode episode;

	Podcast12018EpisodeBlinkTask(Podcast12018_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.cacheReady) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.cacheReady = !episode.cacheReady;
		}
	}
}
