/*
 * Applies playlist-manager results to the Podcast12037 activity. When a playlist is loaded or
 * expanded, it takes the manager's current playlist, carries the old repeat and shuffle modes over
 * to it, syncs it into the audio service, and rebuilds the list and the options menu; after a load
 * it also asks for a save. A failed load falls back to expanding the playlist from resources. The
 * expanding path ends by hiding the refresh spinner that expandPlaylist showed, as does an ERROR
 * broadcast with the ERROR_EXPANDING status.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12037$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast12037 activity;

	public Podcast12037$PlaylistManagerReceiver(final Podcast12037 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String eventAction = intent.getAction();
	    if("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(eventAction)) {
			// Computed before activity.playlist is replaced, because the comparison must use the
			// old playlist; it is true when the service has no playlist or holds this same one.
			final boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	    	
			// Modes are read from the old object before the field is reassigned. With no old
			// playlist, repeat falls back to OFF and shuffle to whatever resolveShuffleMode finds
			// on the service, or SEQUENTIAL.
			final RepeatMode oldRepeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
	    	final ShuffleMode oldShuffleMode = activity.resolveShuffleMode();
			final Playlist loadedPlaylist = Podcast12037_PlaylistManager.getCurrentPlaylist();

			if(loadedPlaylist != null) {
				// A null result from the manager leaves the activity's playlist, list and menu
				// untouched.
				activity.playlist = loadedPlaylist;

				// Share the repeat mode and shuffle mode with the new playlist object.
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setShuffleMode(oldShuffleMode);

				// syncServicePlaylist keeps the service's current track selected in the new object
				// before the list is redrawn from it.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());

				// Update the hard drive with the new (and updated) playlist
				activity.savePlaylist();

				// Hand the new playlist to the audio service
				if(wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		} else if("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(eventAction)) {
			// No saved playlist was usable, so it is rebuilt from the resource arrays through
			// expandPlaylist, which also shows the refresh spinner.
			activity.expandPlaylist();
		} else if("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(eventAction)) {
			
			final boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	    	
			final RepeatMode oldRepeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
	    	final ShuffleMode oldShuffleMode = activity.resolveShuffleMode();
			final Playlist expandedPlaylist = Podcast12037_PlaylistManager.getCurrentPlaylist();

			if(expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;

				// Share the repeat mode and shuffle mode with the new playlist object.
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setShuffleMode(oldShuffleMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());

				// Hand the new playlist to the audio service
				if(wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// does not stay up after this broadcast.
			activity.hideRefreshProgress();
		} else if("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(eventAction)) {
		} else if("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.ERROR".equals(eventAction)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// valueOf throws IllegalArgumentException if the extra is not the name of a
				// PlaylistStatus constant.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				switch(playlistStatus) {
				// Only an expansion failure needs handling here, to stop the refresh spinner;
				// other statuses are ignored.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}	
			}
		}
	}
}
