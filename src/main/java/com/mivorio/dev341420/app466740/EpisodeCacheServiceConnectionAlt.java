/*
 * Connects the episode screen to the audio cache service. On connect it stores the service and
 * asks it to load the screen's cache file. If a playlist is loaded, it refreshes the current
 * item's status, its seek position from the cache and the download menu. On disconnect it clears
 * the service reference and the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnectionAlt implements ServiceConnection {
    private final Podcast12020_Episode episode;

    EpisodeCacheServiceConnectionAlt(Podcast12020_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        // audioCacheServiceBound is set before the null check, so it reads true even when
        // getService returned null.
        episode.audioCacheServiceBound = true;

        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast12020_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getUri());

                    if (episode.audioService != null) {
                        // The cached seek position is applied only when no audio service is bound,
                        // or when the service is not on this playlist at this track.
                        boolean isActive = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getCurrentIndex() == episode.currentTrack;
                        if (!isActive)
                            episode.updateSeekFromCache(item.getUri());
                    } else {
                        episode.updateSeekFromCache(item.getUri());
                    }
                }

                // The download menu is refreshed even when the current track index yields no item.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        episode.audioCacheServiceBound = false;
        episode.audioCache = null;
    }
}
