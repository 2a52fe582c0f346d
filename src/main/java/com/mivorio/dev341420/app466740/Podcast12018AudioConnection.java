package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Listener for when the audio service is bound or unbound. On bind, a service without a playlist
 * gets this screen's, and a service holding the same playlist has its instance adopted.
 */
final class Podcast12018AudioConnection implements ServiceConnection {
    private final Podcast12018 podcast;

    Podcast12018AudioConnection(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // Screen, adapter and service then share one playlist instance.
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            podcast.startCacheLoad();
            // Playback that was requested before the bind completed starts here.
            if (podcast.pendingPlaybackSync) {
                podcast.playTrack(0);
                podcast.pendingPlaybackSync = false;
            }
        }
        // Runs even without a playlist, so the menu reflects the new bound state.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        podcast.serviceBound = false;
    }
}
