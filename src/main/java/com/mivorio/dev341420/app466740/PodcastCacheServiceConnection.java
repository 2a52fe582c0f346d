/*
 * Connects the podcast list screen to the audio cache service. On connect it stores the service
 * and loads the screen's cache file. It enables caching when the audio service is on this
 * playlist, gives the list adapter the cache store and starts a cache check. On disconnect it
 * clears the service, the bound flag, the playlist listener and the adapter's store.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
    private final Podcast12020 podcast;

    PodcastCacheServiceConnection(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestLoad("Podcast12020_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null &&
                podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCachingEnabled(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // The cache check starts last, so the adapter already holds the store when the check
        // refreshes it.
        podcast.startCacheCheck();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
        podcast.playlistListener = null;

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
