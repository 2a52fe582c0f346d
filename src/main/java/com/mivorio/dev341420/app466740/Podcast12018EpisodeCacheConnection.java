/*
 * Receives the cache service binding for the episode screen. On connect it stores the service and
 * asks it to load this screen's cache file. For the current track it refreshes the status from the
 * item's URI. It restores saved progress unless the audio service already holds this playlist at
 * this track, then updates the download menu. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast12018EpisodeCacheConnection implements ServiceConnection {
	final Podcast12018_Episode episode;

	Podcast12018EpisodeCacheConnection(Podcast12018_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder)binder).getService();
		episode.cacheBound = true;
		
		if (episode.audioCache != null) {
			episode.audioCache.requestLoad("Podcast12018_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.updateStatusFor(item.getUri());
	
					boolean audioReady = false;
					if (episode.audioService != null) {
						// A different playlist, or the same playlist on another index, counts as
						// not ready, so saved progress is restored.
						if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack) {
							audioReady = true;
						}
					}
					if (!audioReady) {
						episode.restoreProgress(item.getUri());
					}
	
				}
	
				episode.updateDownloadMenu();
			}
		}
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
