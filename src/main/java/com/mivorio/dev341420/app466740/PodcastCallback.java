package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * The blink of the list screen's time text: each run shows or hides it by the phase in
 * unusedFlag, then flips the phase.
 */
final class PodcastCallback implements Runnable {
	final Podcast12037 podcast;

	PodcastCallback(Podcast12037 podcast12037) {
		podcast = podcast12037;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.unusedFlag) podcast.currentTimeView.setVisibility(View.VISIBLE);
			else podcast.currentTimeView.setVisibility(View.INVISIBLE);
			podcast.unusedFlag = !podcast.unusedFlag;
		}
	}
}
