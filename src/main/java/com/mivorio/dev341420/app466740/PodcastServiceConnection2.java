/*
 * Brings the audio service into the podcast list screen on bind and reconciles playlists. An empty
 * service receives the screen's list, a matching service list replaces both the screen's and the
 * adapter's, and a different non-empty list is left untouched. In the first two cases caching
 * follows whether the cache service is bound. A cache load then starts, and a pending
 * playlistNeedsLoad flag plays track 0 once.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when the audio service is bound/unbound */
final class PodcastServiceConnection2 implements ServiceConnection {
    PodcastServiceConnection2(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        ServiceBinder b = (ServiceBinder) service;
        podcast.audioService = (AudioService) b.getService();
        podcast.audioServiceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null ||
                servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.audioCacheBound);
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setCachingEnabled(podcast.audioCacheBound);

                final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast12022.startCacheLoad(podcast);
            if (podcast.playlistNeedsLoad) {
                podcast.playTrack(0);
                // The flag is cleared after playTrack, so each request starts the first track only
                // once.
                podcast.playlistNeedsLoad = false;
            }
        }
        // The options menu is rebuilt on every connect, even when the screen has no playlist.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        podcast.audioServiceBound = false;
    }

    private final Podcast12022 podcast;
}
