/*
 * Brings the audio cache service into the episode screen and refreshes what it shows for the
 * current track. On connect it stores the service, requests the cache file load and refreshes the
 * cache status. Unless the audio service is on this same track of this playlist, it also refreshes
 * the stored progress for the track's url. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio cache service is bound/unbound */
final class EpisodeCacheConnection implements ServiceConnection {
    EpisodeCacheConnection(Podcast12022_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        ServiceBinder b = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) b.getService();
        episode.cacheServiceBound = true;

        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast12022_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    final String url = item.getUri();
                    episode.refreshCacheStatus(url);
                    if (episode.audioService != null) {
                        boolean isPlaylistTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        boolean isCurrentTrack = (episode.audioService.getCurrentIndex() == episode.currentTrack);
                        // The track is only live when both the playlist and the index match; in
                        // that case EpisodeProgressTask reads the position from the service, so
                        // the cached progress is not loaded over it.
                        if (!isPlaylistTrack || !isCurrentTrack) {
                            episode.refreshProgress(url);
                        }
                    } else {
                        episode.refreshProgress(url);
                    }
                }
                // Menu visibility is updated even when the current index has no item, but it is
                // skipped when the screen has no playlist.
                episode.updateMenuVisibility();
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }

    private final Podcast12022_Episode episode;
}
