/*
 * Connects the podcast list to the cache service. On connect it loads this screen's cache file and
 * enables caching in the audio service only when that service holds the same playlist. It then
 * gives the list adapter the cache store and starts a cache sync. On disconnect it clears the
 * service, listBinding and the adapter's store.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast12019CacheConnection implements ServiceConnection {
	final Podcast12019 podcast;

	Podcast12019CacheConnection(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		podcast.cacheService.requestLoad("Podcast12019_cache.dat");

		// With a different or missing service playlist, the service's caching setting is not
		// touched here.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCachingEnabled(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(podcast.cacheService);
		}
		podcast.startCacheSync();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		podcast.cacheService = null;
		podcast.listBinding = null;
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
