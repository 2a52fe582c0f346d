/*
 * Connects the episode screen to the audio cache service. On connect it stores the service and
 * asks it to load the screen's cache file. If a playlist is loaded, it then refreshes the current
 * item's cache status, download progress and menu items. On disconnect it clears the service
 * reference and the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    private final Podcast12019_Episode episode;

    EpisodeCacheServiceConnection(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheBound is set before the null check, so it reads true even when getService returned
        // null.
        episode.cacheBound = true;

        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast12019_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateCacheStatus(item.getUri());

                    if (episode.audioService != null) {
                        // Download progress is refreshed only when no audio service is bound, or
                        // when the service is not on this playlist at this track.
                        boolean isActive = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getCurrentIndex() == episode.currentTrack;
                        if (!isActive)
                            episode.updateDownloadProgress(item.getUri());
                    } else {
                        episode.updateDownloadProgress(item.getUri());
                    }
                }

                // Menu items are refreshed even when the current track index yields no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
