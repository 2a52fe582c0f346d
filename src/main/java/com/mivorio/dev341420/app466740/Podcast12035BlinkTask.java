package com.mivorio.dev341420.app466740;

import android.view.View;

final class Podcast12035BlinkTask implements Runnable {
	final Podcast12035 podcast;
	
	Podcast12035BlinkTask(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void run() {
		// Each run flips the time text between VISIBLE (0) and INVISIBLE (4). A null view
		// leaves the flag unchanged.
		if (podcast.currentTimeText != null) {
			if (podcast.alive) podcast.currentTimeText.setVisibility(View.VISIBLE);
			else podcast.currentTimeText.setVisibility(View.INVISIBLE);
			podcast.alive = !podcast.alive;
		}
		return;
	}
}
