package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the cache service to Podcast12018. It loads the cache file, enables caching in the player
 * only while the player holds this playlist, and passes the store to the adapter.
 */
final class AudioCacheConnection2 implements ServiceConnection {
    private final Podcast12018 podcast;

    AudioCacheConnection2(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.requestLoad("Podcast12018_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCachingEnabled(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        podcast.startCacheLoad();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The adapter's store is cleared, so rows stop reading the lost service.
        podcast.cacheServiceBound = false;
        podcast.audioCacheService = null;
        podcast.playlistSource = null;

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
