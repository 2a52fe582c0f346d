/*
 * Forwards each click to the episode screen's pausePlayback method, ignoring which view was
 * clicked.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/** Pause button of Podcast12023_Episode. */
final class Podcast12023EpisodePauseListener implements View.OnClickListener {
	/**
	 * Fixed at construction, so every click acts on the same screen.
	 */
	private final Podcast12023_Episode episode;

	Podcast12023EpisodePauseListener(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		episode.pausePlayback();
	}
}
