package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
    private final Podcast12020 podcast;

    PodcastServiceConnection(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;

        // Check if we connected to a service that already has a playlist
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist existingPlaylist = podcast.audioService.getPlaylist();
            // An empty service playlist gets ours plus the caching flag. A matching one is
            // adopted along with the list adapter, so screen and service share one instance. A
            // different playlist is left in the service.
            if (existingPlaylist == null || existingPlaylist.size() == 0) {
                // New playlist - send ours to the service
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
            } else if (podcast.playlist.isSamePlaylist(existingPlaylist)) {
                // Same playlist - take over the service's instance
                podcast.playlist = existingPlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(existingPlaylist);
                }
            }
            // Don't replace different playlist

            podcast.startCacheCheck();

            // A start deferred until binding plays track 0 now, and the request is cleared.
            if (podcast.needsListRefresh) {
                podcast.playTrack(0);
                podcast.needsListRefresh = false;
            }
        }

        // Menus are invalidated even with no playlist, since the bound state changed.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        podcast.serviceBound = false;
    }
}
