package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio service is bound/unbound */
final class PodcastServiceConnection2 implements ServiceConnection {
    PodcastServiceConnection2(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    /**
     * Syncs the bound service with this screen's playlist. A missing or empty service playlist is
     * replaced by ours. A matching one is adopted. Any other playlist is left alone.
     */
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        ServiceBinder b = (ServiceBinder) service;
        podcast.audioService = (AudioService) b.getService();
        podcast.audioServiceBound = true;
        Podcast12022.isLoggingEnabled();

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null ||
                servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.isCachingEnabled());
            } else if (podcast.playlist.matches(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.isCachingEnabled());
                podcast.isCachingEnabled();

                final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            podcast.isCachingEnabled();
            podcast.startCacheCheck();
            // Playback that was requested before the bind completed starts here.
            if (podcast.playWhenBound) {
                podcast.startPlayback();
                podcast.updatePlaybackControls();
            }
        }
        // Runs even without a playlist, so the menu reflects the new bound state.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        podcast.audioServiceBound = false;
    }

    private final Podcast12022 podcast;
}
