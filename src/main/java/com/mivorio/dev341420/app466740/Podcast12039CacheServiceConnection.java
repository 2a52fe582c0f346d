/*
 * Connects the Podcast12039 screen to the cache service: it stores the service, loads the screen's
 * cache file, gives it to the playlist adapter and starts a cache load. Disconnect clears the
 * service, cacheStore and the adapter's store, so no field keeps the old instance.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast12039CacheServiceConnection implements ServiceConnection
{
	Podcast12039CacheServiceConnection(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.cacheServiceBound = true;

		podcast.audioCacheService.requestLoad("Podcast12039_cache.dat");

		// Caching is enabled only when the service is already on this screen's playlist.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
		{
			podcast.audioService.setCachingEnabled(true);
		}

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

		if (adapter != null)
		{
			adapter.setCacheStore(podcast.audioCacheService);
		}

		// This runs after the adapter has the store. AudioServiceConnection also calls it, so
		// whichever connection completes later triggers a load.
		podcast.startCacheLoad();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;

		podcast.cacheStore = null;

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

		if (adapter != null)
		{
			adapter.setCacheStore(null);
		}
	}

	final Podcast12039 podcast;
}
