package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio cache service is bound/unbound to Podcast12023_Episode */
final class Podcast12023EpisodeCacheConnection implements ServiceConnection {
	Podcast12023EpisodeCacheConnection(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Loads the cache file and refreshes the status for the shown track. The saved position is
	 * read from the cache only when the player is not on this same track, because the live
	 * position comes from the player there.
	 */
	@Override
	public void onServiceConnected(ComponentName cn, IBinder service) {
		ServiceBinder b = (ServiceBinder) service;
		episode.audioCacheService = (AudioCacheService) b.getService();
		episode.cacheServiceBound = true;

		if (episode.audioCacheService != null) {
			episode.audioCacheService.requestLoad("Podcast12023_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					String uri = item.getUri();
					episode.refreshStatus(uri);
					if (episode.audioService != null) {
						boolean isPlaylistTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						boolean isCurrentTrack = episode.audioService.getCurrentIndex() == episode.trackIndex;
						if (!isPlaylistTrack || !isCurrentTrack) {
							episode.restoreProgress(uri);
						}
					} else {
						episode.restoreProgress(uri);
					}
				}
				episode.updateCacheMenuItems();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		episode.cacheServiceBound = false;
		episode.audioCacheService = null;
	}

	private final Podcast12023_Episode episode;
}
