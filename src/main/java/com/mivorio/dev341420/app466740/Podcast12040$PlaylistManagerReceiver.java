/*
 * Applies the results of the Podcast12040_PlaylistManager service to the activity. The playlist
 * itself is read from Podcast12040_PlaylistManager.getCurrentPlaylist, not from the intent. On a
 * LOADED or EXPANDED broadcast the receiver installs that playlist as the activity's own, hands it
 * to the audio service, rebuilds the list adapter and refreshes the options menu. A NOT_LOADED
 * result makes the activity rebuild the playlist from its resources through expandPlaylist, which
 * later yields an EXPANDED or ERROR broadcast. EXPANDED and expansion errors also stop the refresh
 * spinner.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12040$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast12040 podcast;

    public Podcast12040$PlaylistManagerReceiver(Podcast12040 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        boolean invalidatePlaylist;
        if ("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the swap below, because afterwards the activity's playlist is the
            // new one. It is true when the service is bound and holds either no playlist or the
            // old version of this one, so the service is given the new playlist again after the
            // adapter refresh.
            invalidatePlaylist = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
            Playlist currentPodcastPlaylist = Podcast12040_PlaylistManager.getCurrentPlaylist();
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so the new playlist inherits its
            // shuffle mode, else the service's, else SEQUENTIAL; repeat mode is set to OFF here
            // without consulting the stored REPEAT_MODE preference.
            ShuffleMode shuffleMode = this.podcast.getShuffleMode();
            if (currentPodcastPlaylist != null) {
                this.podcast.playlist = currentPodcastPlaylist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.updateServicePlaylist(this.podcast.playlist);
                this.podcast.refreshListAdapter(this.podcast.getListView());
                // Only the LOADED path saves here; the expand request already carries
                // SAVE_AFTER_EXPANDING.
                this.podcast.savePlaylist();
                if (invalidatePlaylist) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                this.podcast.invalidateOptionsMenu();
            }
        } else {
            if ("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                this.podcast.expandPlaylist();
            } else {
                if ("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    invalidatePlaylist = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
                    Playlist expandedPlaylist = Podcast12040_PlaylistManager.getCurrentPlaylist();
                    RepeatMode repeatMode = RepeatMode.OFF;
                    ShuffleMode shuffleMode = this.podcast.getShuffleMode();
                    if (expandedPlaylist != null) {
                        this.podcast.playlist = expandedPlaylist;
                        this.podcast.playlist.setRepeatMode(repeatMode);
                        this.podcast.playlist.setShuffleMode(shuffleMode);
                        this.podcast.updateServicePlaylist(this.podcast.playlist);
                        this.podcast.refreshListAdapter(this.podcast.getListView());
                        if (invalidatePlaylist) {
                            this.podcast.audioService.setPlaylist(this.podcast.playlist);
                            this.podcast.audioService.refreshPlaylist();
                        }
                        this.podcast.invalidateOptionsMenu();
                    }
                    // The spinner started by expandPlaylist is hidden even when the manager
                    // returned no playlist.
                    this.podcast.hideRefreshProgress();
                    return;
                }
                if ("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                    return;
                }
                if ("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        // PlaylistStatus.valueOf throws IllegalArgumentException for a name that
                        // is not one of its constants; of the statuses, only ERROR_EXPANDING has
                        // an effect here, stopping the spinner.
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING:
                                this.podcast.hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
