package com.mivorio.dev341420.app466740;

/**
 * Hands the audio service to the list screen and shares the playlist with it: an empty service
 * gets this screen's playlist, a service holding the same playlist lends its instance to the
 * screen and the adapter, and a different playlist is left alone.
 */
final class AudioServiceConnection3 implements android.content.ServiceConnection {
	final Podcast12037 podcast;

	AudioServiceConnection3(Podcast12037 podcast12037) {
		podcast = podcast12037;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		podcast.audioService = ((AudioService)((ServiceBinder)binder).getService());
		podcast.serviceBound = true;
		if (podcast.playlist != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
			} else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
				podcast.playlist = servicePlaylist;
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
				PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null) adapter.setPlaylist(servicePlaylist);
			}
			podcast.startCacheCheckTask();
			// A play requested before binding starts track 0 now, and then the request is cleared.
			if (podcast.autoPlayPending) {
				podcast.playTrackAt(0);
				podcast.autoPlayPending = false;
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		podcast.serviceBound = false;
	}
}
