/*
 * Posted runnable that scrolls the given ScrollView to the podcast's saved infoScrollY, keeping
 * the horizontal offset at 0.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035ScrollTask implements Runnable {
	final Podcast12035 podcast;
	final android.widget.ScrollView scrollView;
	
	Podcast12035ScrollTask(Podcast12035 podcast12035, android.widget.ScrollView view) {
		
		super();
		podcast = podcast12035;
		scrollView = view;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.infoScrollY);
		return;
	}
}
