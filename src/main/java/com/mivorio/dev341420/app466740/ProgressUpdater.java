/*
 * Updates the episode seek bar and time label from the playback service. It reposts itself every
 * second while playing; when paused it updates once and stops.
 */
package com.mivorio.dev341420.app466740;

final class ProgressUpdater implements Runnable
{
	ProgressUpdater(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if (episode.seekBar != null && episode.audioService != null)
		{
			if (episode.audioService.isPlaying() || episode.audioService.isPaused())
			{
				final boolean isSamePlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());

				// The position shows only when the service plays this screen's playlist at its
				// track. Otherwise the bar is left alone, but the ticker still reposts.
				if (isSamePlaylist && episode.audioService.getCurrentIndex() == episode.currentTrack)
				{
					final int position = episode.audioService.getPosition();

					// A position of zero or below shows 0:00 instead of a formatted time.
					if (position > 0)
					{
						episode.seekBar.setProgress(position);
						episode.setCurrentTime(TimeFormatter.formatMillis(position));
					}
					else
					{
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}

				if (episode.audioService.isPlaying())
				{
					episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
				}
			}
		}
	}

	final Podcast12038_Episode episode;
}
