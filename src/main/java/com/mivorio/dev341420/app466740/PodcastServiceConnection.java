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

        // Playlist state is synced before the playlists are compared.
        Podcast12020.syncPlaylistState();

        // Check if we connected to a service that already has a playlist
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist existingPlaylist = podcast.audioService.getPlaylist();
            // An empty service playlist gets ours plus the current repeat mode. A matching one is
            // adopted along with the list adapter, so screen and service share one instance. A
            // different playlist is left in the service.
            if (existingPlaylist == null || existingPlaylist.size() == 0) {
                // New playlist - send ours to the service
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setRepeatMode(Podcast12020.currentRepeatMode());
            } else if (podcast.playlist.matches(existingPlaylist)) {
                // Same playlist - take over the service's instance
                podcast.playlist = existingPlaylist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setRepeatMode(Podcast12020.currentRepeatMode());
                Podcast12020.currentRepeatMode();

                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(existingPlaylist);
                }
            }
            // Don't replace different playlist

            Podcast12020.currentRepeatMode();

            podcast.refreshMenus();

            // A load deferred until binding is applied now, then its pending state restored.
            if (podcast.needsListRefresh) {
                podcast.applyPendingLoad();
                podcast.restorePendingState();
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
