/*
 * Reconciles the episode screen's playlist with the audio service's when the service binds. With a
 * local playlist, the service adopts it when the service's own playlist is empty or idle, while a
 * matching service playlist is adopted locally. Without a local playlist, the screen adopts the
 * service's playlist when the service mode is 2 and the playlist names this activity. Disconnect
 * clears the bound flag and the reference.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
    final Podcast12037_Episode episode;

    EpisodeServiceConnection3(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // A null or empty service playlist is replaced outright, and refreshPlaylist
                // follows so the service picks up the new list.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                    episode.playlist = servicePlaylist;
                } else {
                    PlaybackState servicePlayState = servicePlaylist.getPlaybackState();
                    // A different playlist replaces the service's only when the service is not
                    // preparing, playing or paused, so active playback of another list is left
                    // running.
                    if (servicePlayState != PlaybackState.Preparing
                            && servicePlayState != PlaybackState.Playing
                            && servicePlayState != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refreshPlaylist();
                    }
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // When the service is paused on the very item this screen shows, the progress
                    // animation is stopped.
                    if (episode.playlist.getCurrentIndex() == episode.trackIndex
                            && episode.audioService.state == PlaybackState.Paused) {
                        AudioItem serviceItem = episode.playlist.getCurrentItem();
                        if (serviceItem != null) {
                            AudioItem currentItem = episode.audioService.getCurrentItem();
                            if (serviceItem.isSameItem(currentItem)) {
                                episode.stopProgressAnimation();
                            }
                        }
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // The mode is compared as the raw value 2. The playlist is adopted only if its
                // recorded activity class equals this class, or this class name contains its tag.
                if (servicePlaylist != null && servicePlaylist.size() > 0
                        && episode.audioService.getMode() == 2) {
                    String activityName = episode.getClass().getName();
                    String sourceName = servicePlaylist.getActivityClassName();
                    if (activityName.equals(sourceName) || activityName.contains(servicePlaylist.getActivityTag())) {
                        episode.playlist = servicePlaylist;
                        // The screen then moves to the service's current index.
                        Podcast12037_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
