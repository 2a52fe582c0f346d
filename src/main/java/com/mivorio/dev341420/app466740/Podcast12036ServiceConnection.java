/*
 * When the audio service binds, syncs the playlists. A matching service playlist is adopted by the
 * screen and the adapter, and an empty or missing one is replaced by the screen's. A different
 * non-empty one is left alone. Caching follows the static cacheEnabled flag, and the status task
 * starts whenever the screen has a playlist.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036ServiceConnection implements android.content.ServiceConnection {
	final Podcast12036 podcast;
	
	Podcast12036ServiceConnection(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		podcast.audioService = ((AudioService)((ServiceBinder)iBinder).getService());
		podcast.audioServiceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
					podcast.playlist = servicePlaylist;
					podcast.audioService.refreshPlaylist();
					podcast.audioService.setCachingEnabled(Podcast12036.cacheEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(Podcast12036.cacheEnabled);
			}
			podcast.startCacheStatusTask();
			// A play requested before binding starts track 0 now, and then the request is cleared.
			if (podcast.startPlaybackOnLoad) {
				podcast.playTrack(0);
				podcast.startPlaybackOnLoad = false;
			}
		}
		// The menu is rebuilt even when the screen has no playlist.
		podcast.invalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// Only the bound flag is cleared; the audioService reference stays set.
		podcast.audioServiceBound = false;
	}
}
