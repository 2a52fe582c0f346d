/*
 * Binds the episode screen to the cache service. It keeps the service, asks it to load its data
 * file, and then shows the current track's cached status. Unless the player is on this same track,
 * it also restores the track's saved position, and then it refreshes the action items.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036EpisodeCacheConnection implements android.content.ServiceConnection {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeCacheConnection(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		episode.audioCache = ((AudioCacheService)((ServiceBinder)iBinder).getService());
		episode.cacheBound = true;
		if (episode.audioCache != null) {
			episode.audioCache.requestLoad("Podcast12036_cache.dat");
			if (episode.playlist != null) {
				// trackIndex indexes the playlist, and a null item skips the status and progress
				// refresh.
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateStatus(item.getUri());
					if (episode.audioService != null) {
						boolean matchesTrack = false;
						if (episode.playlist != null) {
							matchesTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						}
						// The player counts as being on this track only when it holds this
						// playlist and its current index equals trackIndex. Otherwise the resume
						// point comes from the cache.
						if (matchesTrack && episode.audioService.getCurrentIndex() != episode.trackIndex) matchesTrack = false;
						if (!matchesTrack) episode.restoreProgress(item.getUri());
					} else episode.restoreProgress(item.getUri());
				}
				episode.updateActionItems();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
