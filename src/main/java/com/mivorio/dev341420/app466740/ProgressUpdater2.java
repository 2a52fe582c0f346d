/*
 * Updates the Podcast12039 progress bar and time label from the service position, reposting itself
 * every second while the service is playing.
 */
package com.mivorio.dev341420.app466740;

final class ProgressUpdater2 implements Runnable
{
	ProgressUpdater2(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if (podcast.audioService != null)
		{
			if (podcast.progressBar != null)
			{
				int position = podcast.audioService.getPosition();

				// A position of -1 still goes to setProgress, but the label falls back to 0:00.
				if (position != -1)
				{
					podcast.progressBar.setProgress(position);
					podcast.setCurrentTime( Podcast12039.formatTime(position));
				}
				else
				{
					podcast.progressBar.setProgress(position);
					podcast.setCurrentTime( "0:00");
				}

				if (podcast.audioService.isPlaying())
				{
					podcast.progressBar.postDelayed(podcast.progressTicker, 1000L);
				}
			}
		}
	}

	final Podcast12039 podcast;
}
