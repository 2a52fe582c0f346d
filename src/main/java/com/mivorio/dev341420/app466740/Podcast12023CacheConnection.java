package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the cache service to Podcast12023. It loads the cache file, enables caching in the player
 * only while the player holds this playlist, and passes the store to the adapter.
 */
final class Podcast12023CacheConnection implements ServiceConnection {
        private final Podcast12023 podcast;

        Podcast12023CacheConnection(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
                podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
                podcast.cacheServiceBound = true;
                podcast.audioCacheService.requestLoad("Podcast12023_cache.dat");

                if (podcast.audioService != null && podcast.playlist != null
                                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
                        podcast.audioService.setCachingEnabled(true);
                }

                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                        adapter.setCacheStore(podcast.audioCacheService);
                }

                Podcast12023.startCacheLoadTask(podcast);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
                // The adapter's store is cleared, so rows stop reading the lost service.
                podcast.cacheServiceBound = false;
                podcast.audioCacheService = null;
                Podcast12023.clearAdapterSource(podcast);

                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                        adapter.setCacheStore(null);
                }
        }
}
