package com.mivorio.dev341420.app466740;

/**
 * Hooks the cache service into the list screen: loads this screen's cache file, lets the player
 * cache while it holds this playlist, gives the store to the adapter and checks the cache.
 */
final class AudioCacheConnection4 implements android.content.ServiceConnection {
	final Podcast12037 podcast;

	AudioCacheConnection4(Podcast12037 podcast12037) {
		podcast = podcast12037;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
		podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestLoad("Podcast12037_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) podcast.audioService.setCachingEnabled(true);
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(podcast.audioCacheService);
		podcast.startCacheCheckTask();
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		// The adapter's store is dropped too, so rows stop reading a service that is gone.
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;
		podcast.cacheStatusProvider = null;
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCacheStore(null);
	}
}
