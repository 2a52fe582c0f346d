package com.mivorio.dev341420.app466740;

import android.view.View;

/** Play button of Podcast12023_Episode: plays the shown track in the preferred play mode. */
final class Podcast12023EpisodePlayListener implements View.OnClickListener {
	private final Podcast12023_Episode episode;

	Podcast12023EpisodePlayListener(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		episode.playWithMode(episode.playMode);
	}
}
