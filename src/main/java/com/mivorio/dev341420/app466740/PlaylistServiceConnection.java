/*
 * Connects the playlist screen to the audio service and reconciles playlists: when the service
 * holds the same playlist, the screen and its adapter adopt the service's copy; when it holds
 * none, it receives the screen's. Then a cache check runs and, if a reload was flagged, track 0
 * starts. Disconnect only clears the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio service.
 */
final class PlaylistServiceConnection implements ServiceConnection {

    final Podcast12021 podcast;

    PlaylistServiceConnection(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.serviceBound = true;

        // Sync the activity's playlist with the playlist of the service.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A different, non-empty service playlist is left alone; the screen keeps its own
                // and only the cache check below runs.
                if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.refreshPlaylist();
                    // Caching follows the cache binding, so it stays off until
                    // CacheServiceConnection connects and enables it.
                    podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist, so give it the activity's.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
            }

            podcast.runCacheCheck();

            // The flag is cleared after starting track 0 so a later reconnect does not start it
            // again.
            if (podcast.listNeedsReload) {
                podcast.playTrackAt(0);
                podcast.listNeedsReload = false;
            }
        }

        // Runs in every case, even when the screen has no playlist.
        podcast.invalidateOptionsMenu();
    }

    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
