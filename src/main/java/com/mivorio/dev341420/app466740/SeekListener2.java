/*
 * Handles user drags on the episode seek bar. It seeks the service only when the service is on
 * this screen's playlist and track, and always updates the time label. When the cache service
 * exists, it also stores the position under the current URI.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	SeekListener2(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// NOP
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// NOP
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made by code, such as ProgressUpdater's setProgress, have fromUser false and are
		// ignored, so they cause no seek.
		if (fromUser && episode.audioService != null)
		{
			boolean isSamePlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());

			if (isSamePlaylist && episode.audioService.getCurrentIndex() == episode.currentTrack)
			{
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTime(TimeFormatter.formatMillis(progress));

			if (episode.cacheService != null)
			{
				episode.cacheService.putInt(episode.getCurrentUri(), progress);
			}
		}
	}

	final Podcast12038_Episode episode;
}
