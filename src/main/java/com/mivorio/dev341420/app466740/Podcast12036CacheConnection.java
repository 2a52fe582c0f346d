/*
 * Binds the Podcast12036 list screen to the cache service. On connect it loads that screen's own
 * cache file and enables caching if the audio service holds the same playlist. It then gives the
 * adapter the store and starts the status task. On disconnect it clears the service, the state
 * provider and the adapter's store.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036CacheConnection implements android.content.ServiceConnection {
	final Podcast12036 podcast;
	
	Podcast12036CacheConnection(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)iBinder).getService());
		podcast.audioCacheServiceBound = true;
		podcast.audioCacheService.requestLoad("Podcast12036_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) podcast.audioService.setCachingEnabled(true);
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(podcast.audioCacheService);
		podcast.startCacheStatusTask();
		return;
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		podcast.audioCacheServiceBound = false;
		podcast.audioCacheService = null;
		podcast.cacheStateProvider = null;
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(null);
		return;
	}
}
