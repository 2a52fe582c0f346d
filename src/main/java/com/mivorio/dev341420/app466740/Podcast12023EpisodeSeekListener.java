package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

/** Listener for scrub moves on Podcast12023_Episode's seek bar */
final class Podcast12023EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	Podcast12023EpisodeSeekListener(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Only user drags act. The player seeks only when it holds this playlist at the shown track.
	 * The label and saved position update regardless, so the position is kept for a later start.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			boolean isPlaylistTrack = episode.playlist != null
					&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			if (isPlaylistTrack && episode.audioService.getCurrentIndex() == episode.trackIndex) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.audioCacheService != null) {
				episode.audioCacheService.putInt(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private final Podcast12023_Episode episode;
}
