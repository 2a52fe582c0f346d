/*
 * Applies the playlist manager service's results to the activity. When a saved playlist is loaded
 * or a fresh one is expanded, it takes the manager's current playlist, forces repeat off, keeps
 * the shuffle mode, hands the list to the audio service and the list view, and rebuilds the
 * options menu. A failed load triggers an expansion instead. Both a finished expansion and an
 * expansion error clear the action-bar progress indicator.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12035$PlaylistManagerReceiver extends BroadcastReceiver {
  final Podcast12035 activity;
  public Podcast12035$PlaylistManagerReceiver(final Podcast12035 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ( "com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
      // Decided before activity.playlist is replaced: the service counts as playing this list when
      // it holds no playlist at all or one matching the old activity playlist.
      boolean playingThisList = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // Repeat is reset to OFF on each reload, while shuffle carries over from currentShuffleMode,
      // which reads the old playlist first, then the service.
      RepeatMode didRepeat = RepeatMode.OFF;
      ShuffleMode didShuffleMode = activity.currentShuffleMode();
      Playlist newPlaylist = Podcast12035_PlaylistManager.getCurrentPlaylist();
      if ( newPlaylist != null ) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(didRepeat);
        activity.playlist.setShuffleMode(didShuffleMode);
        // attachPlaylist passes the service's current index and playback state over to the new
        // list before the list view is refreshed with it.
        activity.attachPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        // Only the load path saves here; the expand request already asks the manager to save after
        // expanding.
        activity.savePlaylist();
        // Sets the playlist on the service again and refreshes it when the service was playing
        // this list or none.
        if (playingThisList) {  //reattach playlist to service
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        // Rebuilds the options menu so items that depend on the playlist are recomputed.
        activity.invalidateOptionsMenu();
      }
    } else if ( "com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
      // With no playlist loaded, expandPlaylist sends an expand request built from the resource
      // arrays and shows the progress indicator.
      activity.expandPlaylist();
    } else if ( "com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
      boolean playingThisList = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      RepeatMode didRepeat = RepeatMode.OFF;
      ShuffleMode didShuffleMode = activity.currentShuffleMode();
      Playlist newPlaylist = Podcast12035_PlaylistManager.getCurrentPlaylist();
      if ( newPlaylist != null ) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(didRepeat);
        activity.playlist.setShuffleMode(didShuffleMode);
        activity.attachPlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        if (playingThisList) {  //reattach playlist to service
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.invalidateOptionsMenu();
      }
      // The indicator is cleared even when the manager returned no playlist.
      activity.hideExpanding();
    } else if ( "com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
    } else if ( "com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.ERROR".equals(action) ) {
      String play_list_status = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
      if ( play_list_status != null ) {
        // valueOf throws IllegalArgumentException for a status name that PlaylistStatus does not
        // define; only ERROR_EXPANDING leads to any action.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(play_list_status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            activity.hideExpanding();
            break;
          default:
            break;
        }
      }
    }
  }
}
