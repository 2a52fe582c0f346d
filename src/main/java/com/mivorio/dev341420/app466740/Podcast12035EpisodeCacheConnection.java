/*
 * On connecting to the cache service, loads the shared cache file. For the episode's current track
 * it refreshes the cache status and, unless the audio service is on that same track, restores
 * progress from the cache. When a playlist is set, it then updates the menu items.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035EpisodeCacheConnection implements android.content.ServiceConnection {
	final Podcast12035_Episode episode;
	
	Podcast12035EpisodeCacheConnection(Podcast12035_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		episode.audioCacheService = ((AudioCacheService)((ServiceBinder)iBinder).getService());
		episode.cacheBound = true;
		if (episode.audioCacheService != null) {
			episode.audioCacheService.requestLoad("Podcast12035_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.refreshCacheStatus(item.getUri());
					if (episode.audioService != null) {
						boolean matchesTrack = false;
						if (episode.playlist != null) {
							matchesTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						}
						// A match needs both the same playlist and the same index. A mismatch, or
						// a missing audio service, means the stored cache position is shown
						// instead of live playback.
						if (matchesTrack && episode.audioService.getCurrentIndex() != episode.currentTrack) matchesTrack = false;
						if (!matchesTrack) episode.updateProgressFromCache(item.getUri());
					} else episode.updateProgressFromCache(item.getUri());
				}
				episode.updateMenuItems();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
}
