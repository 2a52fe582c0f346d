package com.mivorio.dev341420.app466740;

/**
 * Hooks the player into the Podcast12035 list screen. The reference and bound flag are set first
 * because every later step reads the service.
 */
final class Podcast12035ServiceConnection implements android.content.ServiceConnection {
	final Podcast12035 podcast;
	
	Podcast12035ServiceConnection(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		podcast.audioService = ((AudioService)((ServiceBinder)iBinder).getService());
		podcast.audioBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// With the same playlist, the screen, service and adapter share the service's
				// instance. With another playlist, nothing is replaced.
				if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
					podcast.playlist = servicePlaylist;
					podcast.audioService.refreshPlaylist();
					podcast.audioService.setCachingEnabled(Podcast12035.downloadsEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// A missing or empty service playlist gets this screen's playlist.
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCachingEnabled(Podcast12035.downloadsEnabled);
			}
			podcast.startCacheTask();
			// A play requested before binding runs now, and then the request is cleared.
			if (podcast.restorePending) {
				podcast.playTrack(0);
				podcast.restorePending = false;
			}
		}
		// The menu is refreshed even when there is no playlist or service.
		podcast.invalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		podcast.audioBound = false;
	}
}
