package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service.
 */
final class CacheServiceConnection implements ServiceConnection {

    final Podcast12021 podcast;

    CacheServiceConnection(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        // Uses the same cache file name as the episode screen's cache connection.
        podcast.audioCacheService.requestLoad("Podcast12021_cache.dat");

        podcast.updateCurrentProgress();

        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheAvailable(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The adapter gets the same cache instance; onServiceDisconnected sets it back to
            // null.
            adapter.setCache(podcast.audioCacheService);
        }

        podcast.startListReload();
    }

    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // The check is cancelled first; audioCacheService itself is not cleared here.
        podcast.cancelCacheCheck();
        podcast.updateCurrentProgress();

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The cast selects the CacheStore parameter type for the null argument.
            adapter.setCache((CacheStore)null);
        }
    }
}
