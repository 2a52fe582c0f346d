/*
 * Handles user drags on the episode seek bar. The player seeks only when it is on this playlist at
 * trackIndex, while the time text and the cached resume position follow the drag either way.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class Podcast12036EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeSeekListener(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from code pass fromUser false and are ignored. With no player
		// bound, a drag moves only the bar.
		if (!fromUser) return;
		if (episode.audioService != null) {
			boolean matchesTrack = false;
			if (episode.playlist != null) {
				matchesTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			}
			if (matchesTrack && episode.audioService.getCurrentIndex() != episode.trackIndex) {
				matchesTrack = false;
			}
			if (matchesTrack) episode.audioService.seekTo(progress);
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.audioCache != null) episode.audioCache.putInt(episode.getCurrentUri(), progress);
		}
		return;
	}
	
	@Override
	public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
	}
}
