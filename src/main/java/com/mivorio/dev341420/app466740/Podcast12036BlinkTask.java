package com.mivorio.dev341420.app466740;

final class Podcast12036BlinkTask implements Runnable {
	final Podcast12036 podcast;
	
	Podcast12036BlinkTask(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void run() {
		// Each run flips the current time view between VISIBLE (0) and INVISIBLE (4). A null view
		// leaves the flag unchanged.
		if (podcast.currentTimeText != null) {
			if (podcast.resumePending) podcast.currentTimeText.setVisibility(0);
			else podcast.currentTimeText.setVisibility(4);
			podcast.resumePending = !podcast.resumePending;
		}
		return;
	}
}
