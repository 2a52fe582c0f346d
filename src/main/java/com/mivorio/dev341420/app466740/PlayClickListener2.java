/*
 * Starts playback in the episode's playMode on each click, reading playMode at click time rather
 * than at construction.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class PlayClickListener2 implements View.OnClickListener
{
	private PlayClickListener2(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	PlayClickListener2(Podcast12038_Episode episode, byte dummy)
	{
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
		episode.startPlayback(episode.playMode);
	}

	final Podcast12038_Episode episode;
}
