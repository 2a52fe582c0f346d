/*
 * Starts playback in the episode's current playbackMode when the bound view is clicked; the byte
 * constructor only forwards to the private one.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12018EpisodeActionListener implements View.OnClickListener {
	final Podcast12018_Episode episode;

	private Podcast12018EpisodeActionListener(Podcast12018_Episode episode) {
		this.episode = episode;
	}

	Podcast12018EpisodeActionListener(Podcast12018_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		episode.startPlayback(episode.playbackMode);
	}
}
