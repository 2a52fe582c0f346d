/*
 * Applies results from the playlist manager service to the podcast list activity. A loaded or
 * expanded playlist is fetched with Podcast12021_PlaylistManager.getCurrentPlaylist, given repeat
 * OFF and the activity's current shuffle mode, synced to the audio service and shown in the list.
 * A failed load falls back to expandPlaylist, and an ERROR carrying ERROR_EXPANDING only hides the
 * refresh spinner. The LOADED and EXPANDED branches differ in that LOADED saves the playlist
 * again, while EXPANDED hides the spinner even when no playlist came back. In both, the service
 * receives the new playlist only if it had none or held the previous one.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager broadcasts for the podcast list.
 */
public class Podcast12021$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The owning activity, fixed at construction; its playlist field is replaced by the LOADED and
     * EXPANDED branches.
     */
    final Podcast12021 activity;
    
    public Podcast12021$PlaylistManagerReceiver(Podcast12021 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Handle broadcast intents from the playlist manager.
     */
    @Override
    public void onReceive(Context context,
                          Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            Podcast12021 activity = this.activity;
            boolean playlistPlaying = false;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist newPlaylist;
            
            // Checked before the playlist is replaced below, since isSamePlaylist must compare against
            // the old playlist. A service with no playlist also counts.
            if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null)
                    || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
            {
                playlistPlaying = true;
            }
            // Repeat is forced to OFF on every load, whatever repeat mode was stored in
            // preferences.
            repeatMode = RepeatMode.OFF;
            // getShuffleMode is called while the old playlist is still installed, so the new
            // playlist inherits the old playlist's shuffle mode, or the service's, or SEQUENTIAL.
            shuffleMode = this.activity.getShuffleMode();
            newPlaylist = Podcast12021_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the old playlist, adapter and menu untouched.
            if (newPlaylist != null)
            {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // The service is synced before the adapter is refreshed, so refreshListAdapter
                // sees the service's current index and playback state already copied into the
                // playlist.
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // savePlaylist registers this playlist with the manager again and sends a SAVE
                // request for the same JSON file.
                this.activity.savePlaylist();
                if (playlistPlaying)
                {
                    // playlistPlaying can only be true when audioService was non-null, so the
                    // service is present here.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                // Rebuilding the options menu re-runs onCreateOptionsMenu and
                // onPrepareOptionsMenu, which refresh the share intent and the visibility of the
                // current-track item.
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When the manager reports that no saved playlist could be loaded, the playlist is
            // built again from the track resources by expansion.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            Podcast12021 activity = this.activity;
            boolean playlistPlaying = false;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist newPlaylist;
            
            // Same test as the LOADED branch, taken before the playlist field is replaced so that
            // isSamePlaylist compares against the old playlist.
            if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null)
                    || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
            {
                playlistPlaying = true;
            }
            repeatMode = RepeatMode.OFF;
            shuffleMode = this.activity.getShuffleMode();
            newPlaylist = Podcast12021_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (playlistPlaying)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when getCurrentPlaylist returned null, so a failed
            // expansion does not leave it running.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Do nothing.
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
            
            if (statusText != null)
            {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status)
                {
                // Only a failed expansion needs handling: it stops the refresh spinner that
                // expandPlaylist started. Other statuses are ignored.
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                    
                default:
                    break;
                }
            }
        }
    }
}
