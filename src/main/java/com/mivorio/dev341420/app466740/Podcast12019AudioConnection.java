/*
 * Connects the podcast list screen to the audio service. With a local playlist, it hands that
 * playlist to an empty service or adopts an equal service playlist, refreshing it and setting
 * caching to match whether the cache service is bound. A different non-empty service playlist is
 * left untouched. It then starts a cache sync, runs a pending auto-start of track 0 and
 * invalidates the options menu. Disconnect clears only the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast12019AudioConnection implements ServiceConnection {
	final Podcast12019 podcast;

	Podcast12019AudioConnection(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
		podcast.playerBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist t = podcast.audioService.getPlaylist();

			if (t == null || t.size() == 0) {
				// if the audio service has no playlist then
				// initialize it with ours
				podcast.audioService.setPlaylist(podcast.playlist);

				// begin preparing the playlist
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
			} else if (podcast.playlist.isSamePlaylist(t)) {
				podcast.playlist = t;
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
				// The adapter is switched to the adopted instance so its rows follow the service's
				// playlist.
				PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(t);
				}
			}

			podcast.startCacheSync();
			
			// The auto-start is one-shot: track 0 plays once and the flag is cleared, so a later
			// reconnect does not start it again.
			if (podcast.pendingAutoSeek) {
				podcast.playTrack(0);
				podcast.pendingAutoSeek = false;
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.playerBound = false;
	}
}
