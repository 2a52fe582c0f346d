/*
 * Reacts to the playlist manager's load, expand and error broadcasts by installing the manager's
 * current playlist in the activity. A successful load or expansion carries the shuffle mode over,
 * resets repeat to off, attaches the new playlist to the audio service and rebuilds the list. A
 * failed load falls back to expanding the playlist from resources, and the expansion's own
 * broadcast then completes the cycle. Expansion results and expansion errors both stop the refresh
 * spinner that expandPlaylist started.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12038$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast12038 activity;

    public Podcast12038$PlaylistManagerReceiver(Podcast12038 activity)
    {
        this.activity = activity;
    }

    /*
     * On receiving a broadcast from the playlist manager update the UI.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set per branch from the service's playlist as it was before the activity's playlist is
        // replaced below.
        boolean playlistAssignedToService = false;
        String action = intent.getAction();

        if ("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Evaluated before activity.playlist changes: it is true when the service has no
            // playlist or holds the old one, so that only then is the new list pushed to the
            // service.
            playlistAssignedToService = (null != activity.audioService) &&
                 ((null == activity.audioService.getPlaylist()) ||
                   activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while activity.playlist still holds the old list, so the user's shuffle choice
            // carries over to the reloaded playlist.
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // The manager hands results over through its static current playlist, not through the
            // broadcast; a null there leaves the activity unchanged.
            Playlist newPlaylist = Podcast12038_PlaylistManager.getCurrentPlaylist();

            if (null != newPlaylist)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // Maps the service's current track into the new playlist when the service already
                // plays an equivalent list, so playback keeps its place.
                activity.attachPlaylistToService(activity.playlist);
                activity.updateListView(activity.getListView());
                // A freshly loaded playlist is saved again, which also sets the manager's current
                // playlist to this instance.
                activity.savePlaylist();

                if (playlistAssignedToService)
                {
                    // Covers the case where the service had no playlist at all, in which
                    // attachPlaylistToService only sets and refreshes after its own checks.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // The options menu depends on the playlist, for example the share text and the go
                // to current track item, so it is rebuilt.
                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no saved playlist to load, the activity falls back to building one from its
            // resource arrays, which ends in a PLAYLIST_EXPANDED or ERROR broadcast.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same capture as in the loaded branch; it has to happen before activity.playlist is
            // overwritten.
            playlistAssignedToService = (null != activity.audioService) &&
                                        ((null == activity.audioService.getPlaylist()) ||
                                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Podcast12038_PlaylistManager.getCurrentPlaylist();

            if (null != newPlaylist)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.attachPlaylistToService(activity.playlist);
                // No save here: expandPlaylist already asks the manager to save after expanding.
                activity.updateListView(activity.getListView());

                if (playlistAssignedToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.invalidateOptionsMenu();
            }

            // Runs even when the manager has no playlist, so the spinner never stays on after an
            // expansion result.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");

            if (null != statusName)
            {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant, so the extra must carry an exact enum name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status)
                {
                case ERROR_EXPANDING:
                    // Only an expansion error ends the spinner; other error statuses leave the
                    // menu as it is.
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
