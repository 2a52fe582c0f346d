/*
 * Connects the podcast list to the audio cache service. On bind it loads the list screen's cache
 * file and enables caching on the audio service when that service holds the same playlist. It then
 * gives the cache store to the list adapter and starts the cache load. On disconnect it clears the
 * service, the playlist listener and the adapter's cache store.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
    final Podcast12038 podcast;

    PodcastCacheServiceConnection2(Podcast12038 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        this.podcast.audioCacheService.requestLoad("Podcast12038_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null
                && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        this.podcast.startCacheLoad();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        this.podcast.audioCacheService = null;
        this.podcast.playlistListener = null;
        // The adapter's store is set to null so it stops reading from the disconnected service.
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(null);
        }
    }
}
