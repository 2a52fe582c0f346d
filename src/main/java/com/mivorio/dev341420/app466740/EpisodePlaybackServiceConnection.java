/*
 * Connects the episode screen to the audio playback service and reconciles their playlists. With a
 * local playlist, the service gets ours if it has none, or if it is idle on a different playlist.
 * When both hold the same playlist, ours is swapped for the service's instance. Position updates
 * start if the service is paused on this screen's track. Without a local playlist, the service's
 * playlist is adopted when it belongs to this activity. Disconnect clears the service reference
 * and the bound flag.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackServiceConnection implements ServiceConnection {
    private final Podcast12020_Episode episode;

    EpisodePlaybackServiceConnection(Podcast12020_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            // The bound flag is set only when the service object is non-null.
            episode.audioServiceBound = true;
            episode.updateSeekBarProgress();

            // Check if we connected to a service that already has a playlist
            if (episode.playlist != null) {
                Playlist serverPlaylist = episode.audioService.getPlaylist();
                if (serverPlaylist == null || serverPlaylist.size() == 0) {
                    // Service has no playlist - set ours
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else if (episode.playlist.isSamePlaylist(serverPlaylist)) {
                    // Same podcast playlist - use the service's instance
                    episode.playlist = serverPlaylist;
                } else {
                    // A different playlist in the service is replaced only when its state is not
                    // Preparing, Playing or Paused, so an active session keeps running.
                    PlaybackState state = serverPlaylist.getPlaybackState();
                    boolean isServerPlaying = state == PlaybackState.Preparing ||
                            state == PlaybackState.Playing || state == PlaybackState.Paused;
                    if (!isServerPlaying) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refreshPlaylist();
                    }
                }
                // The options menu is rebuilt after each of the three playlist outcomes.
                episode.invalidateOptionsMenu();

                // If the service is paused on this episode's track, start position updates
                if (episode.audioService != null &&
                    episode.playlist.getCurrentIndex() == episode.currentTrack &&
                    episode.audioService.state == PlaybackState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    // A matching index alone is not enough: the screen's current item must also be
                    // the service's current item.
                    if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.startPositionUpdates();
                    }
                }
            } else {
                // No playlist loaded, adopt the service's playlist if it belongs to this activity
                Playlist serverPlaylist = episode.audioService.getPlaylist();
                // Adoption needs a non-empty service playlist and getMode() returning 2.
                if (serverPlaylist != null && serverPlaylist.size() > 0 &&
                    episode.audioService.getMode() == 2) {
                    String activity = episode.getClass().getName();
                    // The playlist matches when this class name equals its stored activity class
                    // name or contains its activity tag. loadTrack then shows the service's
                    // current index.
                    if (activity.equals(serverPlaylist.getActivityClassName()) || activity.contains(serverPlaylist.getActivityTag())) {
                        episode.playlist = serverPlaylist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
