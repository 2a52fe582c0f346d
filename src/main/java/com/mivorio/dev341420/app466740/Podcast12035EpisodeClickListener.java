/*
 * Click handler that starts playback in the episode's current playMode. The package-private
 * constructor ignores its byte argument and forwards to the private one.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12035EpisodeClickListener implements View.OnClickListener {
	final Podcast12035_Episode episode;
	
	private Podcast12035EpisodeClickListener(Podcast12035_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	Podcast12035EpisodeClickListener(Podcast12035_Episode podcastEpisode, byte unused) {
		this(podcastEpisode);
	}
	
	@Override
	public final void onClick(android.view.View view) {
		episode.playWithMode(episode.playMode);
		return;
	}
}
