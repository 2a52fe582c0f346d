/*
 * Reacts to the playlist manager's broadcasts for the list activity. A loaded or expanded playlist
 * is taken from the manager's static slot, given repeat OFF and the activity's current shuffle
 * mode, handed to the audio service and shown in the list; a loaded one is saved again, and an
 * expanded one ends the refresh spinner. PLAYLIST_NOT_LOADED starts an expansion, whose
 * PLAYLIST_EXPANDED broadcast later comes back here. An ERROR during expanding stops the spinner
 * as well.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12023$PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * The activity whose playlist field is replaced by the load and expand branches; it is set
         * once in the constructor.
         */
        final Podcast12023 podcast;
        
        public Podcast12023$PlaylistManagerReceiver(Podcast12023 podcast) {
                super();
                this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                if ("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                        // Check whether the audio service plays this playlist (or none)
                        boolean playingList = false;
                        // playingList must be computed before podcast.playlist is replaced,
                        // because it compares the service's list with the old playlist; a service
                        // with no playlist counts as playing this one, and with no bound service
                        // it stays false so the service is left alone below.
                        if (podcast.audioService != null) {
                                Playlist sv = podcast.audioService.getPlaylist();
                                playingList = sv == null || sv.isSamePlaylist(podcast.playlist);
                        }
                        RepeatMode repeatMode = Podcast12023.defaultRepeatMode();
                        // Shuffle is read before the swap, from the old playlist or else the
                        // service or else SEQUENTIAL, so the user's choice carries over to the new
                        // list.
                        ShuffleMode shuffleMode = this.podcast.getShuffleMode();
                        // A null result leaves the old playlist, the list view and the service
                        // untouched.
                        Playlist newPlaylist = Podcast12023_PlaylistManager.getPlaylist();
                        if (newPlaylist != null) {
                                podcast.playlist = newPlaylist;
                                // Repeat OFF is the starting value; syncServicePlaylist copies
                                // the service's playback state when the service has a
                                // playlist.
                                podcast.playlist.setRepeatMode(repeatMode);
                                podcast.playlist.setShuffleMode(shuffleMode);
                        
                                // Hand the new playlist to the audio service
                                Podcast12023.syncServicePlaylist(podcast, podcast.playlist);
                                
                                // Refresh the list and save the list to persistent storage.
                                Podcast12023.updateListView(podcast, podcast.getListView());       
                                // savePlaylist puts this playlist into the manager's static slot
                                // and asks the manager to write it to the same file the load came
                                // from.
                                podcast.savePlaylist();

                                // If the service was playing this playlist, set the new
                                // playlist into the audio service and refresh.
                                if (playingList) {
                                        // playingList can be true only if audioService was
                                        // non-null when it was computed; the service gets the list
                                        // through setPlaylist and then refreshPlaylist, the order
                                        // used everywhere in the activity.
                                        podcast.audioService.setPlaylist(podcast.playlist);
                                        podcast.audioService.refreshPlaylist();
                                }       
                                // Rebuilding the options menu lets onPrepareOptionsMenu recompute
                                // items that depend on the playlist, such as going to the current
                                // track.
                                podcast.invalidateOptionsMenu();
                        }
                } else if ("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        // Expand the playlist
                        podcast.expandPlaylist();                       
                        
                } else if ("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                        // Check whether the audio service plays this playlist (or none)
                        boolean playingList = false;
                        // Same check as in the load branch, done before the playlist field is
                        // replaced.
                        if (podcast.audioService != null) {
                                Playlist sv = podcast.audioService.getPlaylist();
                                playingList = sv == null || sv.isSamePlaylist(podcast.playlist);
                        }
                        RepeatMode repeatMode = Podcast12023.defaultRepeatMode();
                        ShuffleMode shuffleMode = podcast.getShuffleMode();
                        // The expanded list is read from the manager's static slot, where
                        // expandPlaylist put the empty list before starting the manager.
                        Playlist newPlaylist = Podcast12023_PlaylistManager.getPlaylist();
                        if (newPlaylist != null) {
                                podcast.playlist = newPlaylist;
                                podcast.playlist.setRepeatMode(repeatMode);
                                podcast.playlist.setShuffleMode(shuffleMode);
                        
                                // Hand the new playlist to the audio service
                                Podcast12023.syncServicePlaylist(podcast, podcast.playlist);
                                
                                // Refresh the list
                                Podcast12023.updateListView(podcast, podcast.getListView());
                                
                                // If the service was playing this list, set it into the
                                // audio service and refresh.
                                if (playingList) {
                                        podcast.audioService.setPlaylist(podcast.playlist);
                                        podcast.audioService.refreshPlaylist();
                                }
                                
                                podcast.invalidateOptionsMenu();
                        }
                        // The spinner is hidden even when no playlist came back, because this
                        // broadcast ends the expansion that showRefreshProgress started.
                        podcast.hideRefreshProgress();
                        
                } else if ("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                        // Nothing to do
                } else if ("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.ERROR".equals(action)) {
                        // Turn off progress indicator if it was running
                        String statusTemp = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
                        if (statusTemp != null) {
                                // valueOf throws IllegalArgumentException if the extra does not
                                // name a PlaylistStatus constant exactly.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusTemp);
                                switch(status) {
                                        // Only an expansion failure turns off the spinner; every
                                        // other error status leaves the screen unchanged.
                                        case ERROR_EXPANDING:
                                                podcast.hideRefreshProgress();
                                                break;
                                        default:
                                                break;
                                }
                        }
                }
        }
}
