/*
 * Applies playlist-manager results to the list screen. A loaded or expanded playlist replaces the
 * screen's playlist, takes repeat off and keeps the current shuffle mode, is merged with the audio
 * service's position, and is shown in the list; a loaded one is also saved. A failed load starts
 * an expansion, and a finished or failed expansion stops the refresh spinner.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12022$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast12022 activity;
	
	public Podcast12022$PlaylistManagerReceiver(Podcast12022 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This runs before the screen's playlist is replaced. The flag is true when the
            // service has no playlist or holds one matching the old playlist, and only then is the
            // new one pushed to the service below.
            boolean playing = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    playing = true;
                }
            }
            final boolean wasPlaying = playing;
            // Repeat is reset to OFF here whatever REPEAT_MODE is saved in preferences. Shuffle is
            // read from the old playlist through getShuffleMode, so it carries over to the new
            // one.
            final RepeatMode repeat = RepeatMode.OFF;
            final ShuffleMode shuffle = this.activity.getShuffleMode();
            final Playlist playlist = Podcast12022_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeat);
                this.activity.playlist.setShuffleMode(shuffle);
                // mergePlaylist copies the service's current track and playback state into the new
                // object when both describe the same playlist.
                Podcast12022.mergePlaylist(this.activity, this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Only this branch saves, because the EXPAND request already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();
                if (wasPlaying) {
                    // wasPlaying can only be true when audioService was non-null above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    wasPlaying = true;
                }
            }
            final RepeatMode repeat = RepeatMode.OFF;
            final ShuffleMode shuffle = this.activity.getShuffleMode();
            final Playlist playlist = Podcast12022_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeat);
                this.activity.playlist.setShuffleMode(shuffle);
                Podcast12022.mergePlaylist(this.activity, this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // Runs even when the manager returned no playlist, so the spinner does not stay up
            // after this broadcast.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException if the extra names no PlaylistStatus
                // constant. Only ERROR_EXPANDING hides the spinner; other statuses leave it as it
                // is.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        }
	}
}
