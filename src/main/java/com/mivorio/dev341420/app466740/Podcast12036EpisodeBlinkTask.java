package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12036EpisodeBlinkTask implements Runnable {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeBlinkTask(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void run() {
		if (episode.currentTimeView != null) {
			// Each run flips the current time text between VISIBLE (0) and INVISIBLE (4), using
			// seeking as the phase.
			if (episode.seeking) episode.currentTimeView.setVisibility(View.VISIBLE);
			else episode.currentTimeView.setVisibility(View.INVISIBLE);
			episode.seeking = !episode.seeking;
		}
		return;
	}
}
