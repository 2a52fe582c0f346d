package com.mivorio.dev341420.app466740;

final class Podcast12035BlinkTask implements Runnable {
	final Podcast12035 podcast;
	
	Podcast12035BlinkTask(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void run() {
		// Each run flips the indicator between VISIBLE (0) and INVISIBLE (4). A null indicator
		// leaves the flag unchanged.
		if (podcast.indicator != null) {
			if (podcast.indicatorVisible) podcast.indicator.setVisibility(0);
			else podcast.indicator.setVisibility(4);
			podcast.indicatorVisible = !podcast.indicatorVisible;
		}
		return;
	}
}
