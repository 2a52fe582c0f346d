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
        // getService must return non-null here, because requestLoad is called on the result
        // directly.
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        this.podcast.cacheService.requestLoad("Podcast12038_cache.dat");
        Podcast12038.getShuffleMode();
        if (this.podcast.audioService != null && this.podcast.playlist != null
                && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setShuffle(true);
        }
        // The adapter gets the cache store on connect and null on disconnect.
        TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(this.podcast.cacheService);
        }
        Podcast12038.updateControls(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        Podcast12038.clearCacheBinding(this.podcast);
        Podcast12038.getShuffleMode();
        TrackListAdapter listAdapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore((CacheStore) null);
        }
    }
}
