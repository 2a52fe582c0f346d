/*
 * Installs the playlist that Podcast12039_PlaylistManager publishes through its static current
 * playlist, once the manager service reports a load or an expansion. Both success paths keep the
 * activity's shuffle mode, force repeat off, merge the list into AudioService, redraw the list and
 * rebuild the options menu. Only a load also asks the manager to save. When no saved list can be
 * loaded, the receiver falls back to expanding the list from resources, and an expansion error
 * clears the refresh spinner. The activity registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Podcast12039 activity;
		
		public PlaylistManagerReceiver(Podcast12039 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// This is computed before activity.playlist is replaced, so it compares the
				// service's list with the previous one. A service with no playlist also counts, so
				// a fresh service is handed the new list.
				boolean isPlaying = 
						(activity.audioService != null)
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
				// Repeat is reset to OFF on every load, not taken from the saved REPEAT_MODE
				// preference.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist playlist = Podcast12039_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					
					//Merge the loaded list with the current one
					activity.mergePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					// Only the load path saves here; expandPlaylist asks the manager to save
					// through the SAVE_AFTER_EXPANDING extra instead.
					activity.savePlaylist();
					
					//Continue playing the new list
					if (isPlaying)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					
					activity.invalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No usable saved list exists, so the list is rebuilt from the resource arrays,
				// and a PLAYLIST_EXPANDED broadcast follows.
				activity.expandPlaylist();
			} 
			else if ("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean isPlaying = 
						(activity.audioService != null)
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist playlist = Podcast12039_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					
					//Merge the expanded list with the current one
					activity.mergePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					
					//Continue playing the new list
					if (isPlaying)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.invalidateOptionsMenu();
				}
				
				//Ensure the refresh icon is removed
				activity.hideRefreshProgress();
			}
			else if ("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = 
						intent.getStringExtra(
								"com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					// valueOf throws IllegalArgumentException when the extra names no
					// PlaylistStatus constant. Of the valid statuses, only ERROR_EXPANDING changes
					// anything.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status)
					{
						case ERROR_EXPANDING:
							//Ensure the refresh icon is removed
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}

	}
