/*
 * Click handler that pauses the episode's playback. The package-private constructor ignores its
 * byte argument and forwards to the private constructor.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12035EpisodePauseClickListener implements View.OnClickListener {
	final Podcast12035_Episode episode;
	
	private Podcast12035EpisodePauseClickListener(Podcast12035_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	Podcast12035EpisodePauseClickListener(Podcast12035_Episode podcastEpisode, byte unused) {
		this(podcastEpisode);
	}
	
	@Override
	public final void onClick(android.view.View view) {
		episode.pausePlayback();
		return;
	}
}
