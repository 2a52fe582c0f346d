/*
 * Connects this episode screen to the audio service and reconciles playlists on connect. It stores
 * the service, marks audio bound and updates the seek bar. With a local playlist, an empty service
 * playlist is replaced by it and prepared, an equal one is adopted, and a different one is
 * replaced only outside preparing, playing and paused. Without a local playlist, a non-empty
 * service playlist in mode 2 that is tagged for this activity is adopted and its current track
 * loaded. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast12019EpisodeServiceConnection implements ServiceConnection {
	final Podcast12019_Episode episode;

	Podcast12019EpisodeServiceConnection(Podcast12019_Episode episode) {
		this.episode = episode;
	}


	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) { 
		episode.audioService = (AudioService) ((ServiceBinder)binder).getService();

		if (episode.audioService != null) {
			episode.audioBound = true;

			episode.updateSeekBar();

			if (episode.playlist != null) {
				Playlist t = episode.audioService.getPlaylist();

				if (t == null || t.size() == 0) {
					// if the audio service has no playlist then
					// initialize it with ours
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				} else if (episode.playlist.isSamePlaylist(t)) {
					// Adopting the service's instance makes the index and item checks below read
					// the service's live state.
					episode.playlist = t;
				} else {
					// If the audio service has been playing
					// or preparing, don't change its state
					if (t.getPlaybackState() != PlaybackState.Preparing && t.getPlaybackState() != PlaybackState.Playing && t.getPlaybackState() != PlaybackState.Paused) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refreshPlaylist();			
					}
				}

				episode.invalidateOptionsMenu();
				
				// The service is paused on this very track, so the time starts blinking.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && 
						episode.audioService.state == PlaybackState.Paused) {
					// The same item must be on both sides, not just the same index, before
					// showSpinner is called.
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
						episode.showSpinner();
					}
				} 
			} else {
				Playlist temp = episode.audioService.getPlaylist();
				if (temp != null && temp.size() > 0 && episode.audioService.getMode() == 2) {
					String t = episode.getClass().getName();
					// Matches on an exact class name or on the class name containing the
					// playlist's tag.
					if (t.equals(temp.getActivityClassName()) || t.contains(temp.getActivityTag())) {
						episode.playlist = temp;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}		

		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
