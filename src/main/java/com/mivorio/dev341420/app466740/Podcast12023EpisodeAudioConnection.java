package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio service is bound/unbound to Podcast12023_Episode */
final class Podcast12023EpisodeAudioConnection implements ServiceConnection {
	Podcast12023EpisodeAudioConnection(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Runs on bind. If the service reference is null, nothing is set, not even the bound flag.
	 */
	@Override
	public void onServiceConnected(ComponentName cn, IBinder service) {
		ServiceBinder b = (ServiceBinder) service;
		episode.audioService = (AudioService) b.getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;

			episode.updateProgressUi();

			if (episode.playlist != null) {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				} else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
					episode.playlist = servicePlaylist;
				} else {
					// A different playlist replaces the service's only when that playlist is not
					// preparing, playing or paused. Active playback of another playlist is left in
					// place.
					PlaybackState servicePlaybackState = servicePlaylist.getPlaybackState();
					if (servicePlaybackState != PlaybackState.Preparing &&
							servicePlaybackState != PlaybackState.Playing &&
							servicePlaybackState != PlaybackState.Paused) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refreshPlaylist();
					}
				}
				episode.invalidateOptionsMenu();
				// If the shown track is paused, blink its position
				if (episode.playlist.getCurrentIndex() == episode.trackIndex &&
						episode.audioService.state == PlaybackState.Paused) {
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
						episode.startProgressLoop();
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the service's one. This needs
				// player type 2 and a detail activity equal to this class name, or a class name
				// containing its tag.
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
					String currentName = episode.getClass().getName();
					if (currentName.equals(servicePlaylist.getActivityClassName())
							|| currentName.contains(servicePlaylist.getActivityTag())) {
						episode.playlist = servicePlaylist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		episode.serviceBound = false;
		episode.audioService = null;
	}

	private final Podcast12023_Episode episode;
}
