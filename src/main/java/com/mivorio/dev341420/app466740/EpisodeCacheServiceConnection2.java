/*
 * Connects the episode screen to the audio cache service: it stores the service, loads the shared
 * cache file, then refreshes status, progress and download menu items for the item at the
 * episode's current index. Disconnect only clears the reference and the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service.
 */
final class EpisodeCacheServiceConnection2 implements ServiceConnection {

    final Podcast12021_Episode episode;

    EpisodeCacheServiceConnection2(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.cacheServiceBound = true;

        // Skips loading and every UI refresh when the binder yielded no service.
        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast12021_cache.dat");

            if (episode.playlist != null) {
                AudioItem audioItem = episode.playlist.getItem(episode.currentIndex);
                if (audioItem != null) {
                    episode.updateStatusFor(audioItem.getUri());

                    if (episode.audioService != null) {
                        // If the service is on this episode, the progress comes from
                        // the service. Otherwise, get it from the cache.
                        boolean servicePlaylistMatchesActivityPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        // Progress comes from the cache only when the service holds another
                        // playlist or another index; e.g. service at index 2 while this screen
                        // shows index 0 uses the cached bookmark.
                        if (!servicePlaylistMatchesActivityPlaylist ||
                                episode.audioService.getCurrentIndex() != episode.currentIndex) {
                            episode.updateProgressFor(audioItem.getUri());
                        }
                    } else {
                        episode.updateProgressFor(audioItem.getUri());
                    }
                }
                // Runs whenever a playlist exists, even if no item was found at the current index.
                episode.updateDownloadMenuItems();
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
