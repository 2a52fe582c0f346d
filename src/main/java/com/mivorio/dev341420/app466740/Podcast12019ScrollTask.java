/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY with a horizontal offset of
 * 0.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class Podcast12019ScrollTask implements Runnable {
	final Podcast12019 podcast;
	final ScrollView view;

	Podcast12019ScrollTask(Podcast12019 podcast, ScrollView sv) {
		this.podcast = podcast;
		this.view = sv;
	}

	@Override
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
