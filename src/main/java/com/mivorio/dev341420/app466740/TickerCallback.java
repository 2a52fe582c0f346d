/*
 * Flips currentTimeText between visible and invisible on each run, with the pending flag holding
 * the next state; a null view leaves the flag unchanged.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class TickerCallback implements Runnable
{
	TickerCallback(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.pending)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.pending = !episode.pending;
		}
	}

	final Podcast12038_Episode episode;
}
