/*
 * Scrolls the info view back to the saved trackInfoScrollY, which the info loaders reset to 0 so
 * the dialog opens at its top.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036ScrollPositionRestorer implements Runnable {
	final Podcast12036 podcast;
	final android.widget.ScrollView scrollView;
	
	Podcast12036ScrollPositionRestorer(Podcast12036 podcast12036, android.widget.ScrollView view) {
		
		super();
		podcast = podcast12036;
		scrollView = view;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
		return;
	}
}
