/*
 * Handles the user dragging the episode seek bar; changes made in code are ignored.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class Podcast12019EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast12019_Episode episode;

	Podcast12019EpisodeSeekListener(Podcast12019_Episode episode) {
		this.episode = episode;		
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			// Seeks the service only when it holds the same playlist at the episode's track;
			// otherwise only the shown time and the stored position change.
			boolean audioReady = ((episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && episode.audioService.getCurrentIndex() == episode.currentTrack);
			if (audioReady) {
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			
			// Stores the new position under the current URI, for example a drag to 90000 stores
			// 90000.
			if (episode.audioCache != null) {
				episode.audioCache.putInt(episode.getCurrentUri(), progress);
			}
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	
	}
	
}
