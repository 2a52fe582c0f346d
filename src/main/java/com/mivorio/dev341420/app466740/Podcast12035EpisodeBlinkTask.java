/*
 * Each run toggles the episode's time text between visible and invisible, using playlistReady as
 * the toggle. With no text view, nothing changes, including the flag.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12035EpisodeBlinkTask implements Runnable {
	final Podcast12035_Episode episode;
	
	Podcast12035EpisodeBlinkTask(Podcast12035_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.playlistReady) episode.currentTimeText.setVisibility(View.VISIBLE);
			else episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.playlistReady = !episode.playlistReady;
		}
		return;
	}
}
