/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load the named cache file. It then refreshes the cache status of the item
 * at trackIndex and updates the download menu items. On disconnect both fields are cleared.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
    final Podcast12037_Episode episode;

    EpisodeCacheServiceConnection3(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        episode.audioCacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast12037_cache.dat");
            if (episode.playlist != null) {
                AudioItem resolvedItem = episode.playlist.getItem(episode.trackIndex);
                if (resolvedItem != null) {
                    episode.refreshCacheStatus(resolvedItem.getUri());
                    boolean updatePos = true;
                    // If the audio service already holds this playlist at trackIndex, its own
                    // position is left in charge and no stored position is restored.
                    if (episode.audioService != null
                            && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getCurrentIndex() == episode.trackIndex) {
                        updatePos = false;
                    }
                    if (updatePos) {
                        episode.restorePosition(resolvedItem.getUri());
                    }
                }
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioCacheBound = false;
        episode.audioCache = null;
    }
}
