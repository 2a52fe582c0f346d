/*
 * Binds the list screen to the cache service. On connect it stores the service, loads the screen's
 * cache file, and enables caching when the audio service already holds the same playlist. It then
 * hands the store to the adapter and starts the cache task. On disconnect it clears both cache
 * references and the adapter's store.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035CacheConnection implements android.content.ServiceConnection {
	final Podcast12035 podcast;
	
	Podcast12035CacheConnection(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		podcast.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
		podcast.cacheBound = true;
		podcast.cacheService.requestLoad("Podcast12035_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) podcast.audioService.setCachingEnabled(true);
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(podcast.cacheService);
		podcast.startCacheTask();
		return;
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		podcast.cacheBound = false;
		podcast.cacheService = null;
		podcast.cacheStore = null;
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(null);
		return;
	}
}
