/*
 * Reacts to the playlist manager's broadcasts by adopting the manager's current playlist into the
 * owning activity. A LOADED or EXPANDED result replaces activity.playlist with
 * Podcast12019_PlaylistManager.getCurrentPlaylist(), forces repeat off, keeps the shuffle mode,
 * pushes the list to the audio service and redraws it. A NOT_LOADED result starts an expansion
 * instead, which later answers with EXPANDED or ERROR. Expansion results also clear the refresh
 * spinner shown by expandPlaylist.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12019$PlaylistManagerReceiver extends BroadcastReceiver {
    
	final Podcast12019 activity;
    
    public Podcast12019$PlaylistManagerReceiver (Podcast12019 act) {
    	super();
        activity = act;        
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Podcast12019 activity = this.activity;
        String action = intent.getAction();
        if ("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Playlist currentPlaylist;
			RepeatMode repeatMode;
			ShuffleMode shuffleMode;
			// Worked out before activity.playlist is replaced, so it compares the service's
			// playlist with the old list: true when the service is bound and has no playlist or
			// holds the same one.
			boolean autoplay = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

			repeatMode = RepeatMode.OFF;
			// getShuffleMode still reads the old playlist here, so the shuffle setting carries
			// over to the new list.
			shuffleMode = this.activity.getShuffleMode();
			currentPlaylist = Podcast12019_PlaylistManager.getCurrentPlaylist();

			// If the manager has no current playlist, nothing changes and the old list stays on
			// screen.
			if (currentPlaylist != null) {
				this.activity.playlist = currentPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);

				// Keeps the service's current track selected in the new list before the rows are
				// rebuilt.
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView()); // Since the list item count has changed, we need to refresh

				// Only the LOADED path saves; the expand request already asks the manager to save
				// after expanding.
				this.activity.savePlaylist();

				// Sets the playlist on the service again and refreshes it, so a service that had
				// no playlist, or this one, now plays from the new object.
				if (autoplay) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

                // Rebuilds the options menu, whose goto-current-track item depends on the
                // playlist.
                this.activity.invalidateOptionsMenu();
			}
        } else if ("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the tracks are rebuilt from the resource
            // arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist currentPlaylist;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            boolean autoplay = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

            repeatMode = RepeatMode.OFF;
            shuffleMode = this.activity.getShuffleMode();
            currentPlaylist = Podcast12019_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				this.activity.playlist = currentPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView()); // Since the list item count has changed, we need to refresh

				if (autoplay) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

                this.activity.invalidateOptionsMenu();
			}
			// Runs even when the manager had no playlist, so the spinner is cleared after every
			// expansion result.
			this.activity.hideRefreshProgress();
		} else if ("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that matches no
                // PlaylistStatus constant; of the statuses, only ERROR_EXPANDING has an effect
                // here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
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
