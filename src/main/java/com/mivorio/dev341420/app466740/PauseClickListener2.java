/*
 * Pauses episode playback on each click of the view it is set on; the two-argument constructor
 * delegates to the private one.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class PauseClickListener2 implements View.OnClickListener
{
	private PauseClickListener2(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	PauseClickListener2(Podcast12038_Episode episode, byte dummy)
	{
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}

	final Podcast12038_Episode episode;
}
