/*
 * Applies playlist manager results to the owning activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, set to repeat off with the activity's shuffle mode,
 * merged with the player's state, shown in the list and, when the player has no playlist or the
 * same one, handed to the player too. A load that finds nothing starts an expansion instead, and
 * the expansion result and an expansion error both end the refresh spinner. Registered in onStart,
 * removed in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12018$PlaylistManagerReceiver extends BroadcastReceiver {
    public Podcast12018$PlaylistManagerReceiver(Podcast12018 owner) {
        super();
        activity = owner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new playlist to the service only if it has none or already plays this one
            boolean catchUp = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The catch-up test above runs before activity.playlist is replaced, so it compares
            // the service's playlist with the old activity playlist.
            RepeatMode newRepeatMode = RepeatMode.OFF;
            // Read before the swap, so shuffle comes from the old playlist, else the service, else
            // SEQUENTIAL.
            ShuffleMode newShuffleMode = activity.getShuffleMode();

            // The result arrives through the manager's static field, not the intent; a null result
            // leaves the activity unchanged.
            Playlist playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setShuffleMode(newShuffleMode);

                // syncWithService copies the player's current track and playback state into the
                // new playlist and may already give it to the service.
                activity.syncWithService(activity.playlist);
                // Playlist has changed, so update the UI
                activity.updateListAdapter(activity.getListView());
                // Write out the current playlist
                activity.savePlaylist();

                // Only this load path saves explicitly; the expansion path below relies on the
                // save-after-expanding extra set in expandPlaylist.
                if (catchUp) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Rebuilds the options menu so items such as go-to-current-track reflect the new
                // playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the list is rebuilt from the bundled track
            // resources; expandPlaylist also starts the spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Hand the new playlist to the service only if it has none or already plays this one
            boolean catchUp = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode newRepeatMode = RepeatMode.OFF;
            ShuffleMode newShuffleMode = activity.getShuffleMode();

            Playlist playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setShuffleMode(newShuffleMode);

                activity.syncWithService(activity.playlist);

                // Playlist has changed, so update the UI
                activity.updateListAdapter(activity.getListView());

                if (catchUp) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.invalidateOptionsMenu();
            }
            // The spinner ends whether or not a playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                switch (playlistStatus) {
                    // Only an expansion failure needs the spinner stopped; other error statuses
                    // are ignored here.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    final Podcast12018 activity;
}
