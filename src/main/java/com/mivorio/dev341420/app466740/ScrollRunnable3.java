/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, reading the value
 * at run time.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	ScrollRunnable3(Podcast12039 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

	final Podcast12039 podcast;
	final ScrollView scrollView;
}
