/*
 * Binds the audio cache service into the shared Podcast12021 state. On connect it stores the
 * service, marks it bound, requests a cache load, enables caching on the audio service when both
 * hold the same playlist, hands the store to the list adapter and runs a cache check; on
 * disconnect it clears those references.
 */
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
        // Same cache file name that the episode screen's cache connection loads.
        podcast.audioCacheService.requestLoad("Podcast12021_cache.dat");

        // Caching is switched on only when the audio service holds this screen's playlist;
        // otherwise it is left as it was.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCachingEnabled(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // Runs last so the check sees the bound cache service and the adapter's store.
        podcast.runCacheCheck();
    }

    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // The unused cache store reference is cleared; audioCacheService itself is cleared too.
        podcast.audioCacheService = null;
        podcast.playlistListener = null;

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
