/*
 * Flips the current-time view between visible and invisible on each run, with autoPlayPending
 * holding the next state; a null view leaves the flag unchanged.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	BlinkRunnable(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.autoPlayPending)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			podcast.autoPlayPending = !podcast.autoPlayPending;
		}
	}

	final Podcast12039 podcast;
}
