/*
 * Wires the audio cache service into the podcast list screen when it binds and unwires it when it
 * drops. On connect it stores the service, requests the cache file load, enables caching in the
 * audio service when both use the same playlist, hands the store to the list adapter and starts a
 * cache load. Disconnect clears the service reference, the bound flag and pendingPlayerState.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio cache service is bound/unbound */
final class CacheServiceConnection2 implements ServiceConnection {
    CacheServiceConnection2(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        ServiceBinder b = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) b.getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestLoad("Podcast12022_cache.dat");

        if (podcast.audioService != null &&
            podcast.playlist != null &&
            podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            // Caching is switched on only when the audio service is playing from this screen's own
            // playlist; otherwise the service's caching setting is left as it was.
            podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // The adapter receives the store here, and disconnect sets it back to null.
            adapter.setCacheStore(podcast.audioCacheService);
        }
        Podcast12022.startCacheLoad(podcast);
    }

    /**
     * Mirrors the connect path: the screen's cache store reference is dropped and the adapter loses
     * its cache reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
        podcast.pendingPlayerState = null;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }

    private final Podcast12022 podcast;
}
