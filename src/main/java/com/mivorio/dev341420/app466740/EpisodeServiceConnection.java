package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio service.
 */
final class EpisodeServiceConnection implements ServiceConnection {

    final Podcast12021_Episode episode;

    EpisodeServiceConnection(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    /**
     * With a playlist, a same-source service playlist is adopted; otherwise the service's playlist
     * is overwritten only when idle. Without a playlist, the service's is adopted only if this
     * activity owns it.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // A null service leaves audioServiceBound false and skips all setup.
        if (episode.audioService == null) {
            return;
        }

        episode.audioServiceBound = true;

        episode.setupSeekBar();

        if (episode.playlist != null) {
            // Sync the activity's playlist with the playlist of the service.
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            if (servicePlaylist != null
                    && servicePlaylist.size() != 0) {
                if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                    episode.playlist = servicePlaylist;
                } else {
                    // Preparing, Playing and Paused keep another screen's active playback from
                    // being replaced.
                    if (servicePlaylist.getPlaybackState() != PlaybackState.Preparing
                            && servicePlaylist.getPlaybackState() != PlaybackState.Playing
                            && servicePlaylist.getPlaybackState() != PlaybackState.Paused) {
                        // The service playlist doesn't match and isn't active,
                        // so we'll overwrite it.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refreshPlaylist();
                    }
                }
            } else {
                // The service has no playlist, so give it the activity's.
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refreshPlaylist();
            }

            // The menu is refreshed whichever way the sync went.
            episode.invalidateOptionsMenu();

            // If the service is paused on this episode, sync the UI with it.
            if (episode.audioService != null &&
                    episode.playlist.getCurrentIndex() == episode.currentIndex &&
                    episode.audioService.state == PlaybackState.Paused) {
                // Both the index and the item identity must match before the ticker is paused.
                AudioItem audioItem = episode.playlist.getCurrentItem();
                if (audioItem != null && audioItem.isSameItem(episode.audioService.getCurrentItem())) {
                    episode.pauseTicker();
                }
            }
        } else {
            // If the playlist is null we can try to match up with the service's playlist.
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            // The service playlist is adopted only in mode 2; in any other mode the playlist stays
            // null.
            if (servicePlaylist != null && servicePlaylist.size() > 0
                    && episode.audioService.getMode() == 2) {
                // Only use the service playlist if it belongs to this activity.
                String activityName = episode.getClass().getName();
                // Either the exact class name matches, or the activity name contains the owner
                // name. Example: owner name "Podcast12021" matches
                // "com.mivorio.dev341420.app466740.Podcast12021_Episode".
                if (activityName.equals(servicePlaylist.getActivityClassName())
                        || activityName.contains(servicePlaylist.getActivityTag())) {
                    episode.playlist = servicePlaylist;
                    episode.playTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    /**
     * This connection also clears audioService, so every later use must null-check it.
     */
    public void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
