/*
 * Pauses playback when the bound view is clicked; the byte constructor only forwards to the
 * private one.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12018EpisodeClickListener implements View.OnClickListener {
	final Podcast12018_Episode episode;

	private Podcast12018EpisodeClickListener(Podcast12018_Episode episode) {
		this.episode = episode;
	}

	Podcast12018EpisodeClickListener(Podcast12018_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		episode.pausePlayback();
	}
}
