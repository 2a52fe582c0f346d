/*
 * Applies the audio service's broadcasts to the episode screen. A state change drives the play and
 * pause buttons, the spinner, the seek bar and the status line, but only when it comes from player
 * type 2 and concerns the track this screen shows; any other state change resets the screen to
 * idle. Position updates move the seek bar and are saved in the cache under the file's URI. A
 * track change loads the new index when it differs from the one shown.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12019_Episode$AudioServiceReceiver extends BroadcastReceiver {

	public Podcast12019_Episode$AudioServiceReceiver(Podcast12019_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
			// Any mismatch resets the screen: another player type, no playlist or item, the
			// playlist's current index differing from the shown track, or an item that is not the
			// playlist's current one.
			if ((playerType != 2) || (
					(this.episode.playlist == null) || (item == null) || (this.episode.playlist.getCurrentIndex() != this.episode.currentTrack) || (!item.isSameItem(this.episode.playlist.getCurrentItem())))) {
				this.episode.resetProgress();
				this.episode.updateButtons(false);
				this.episode.hideSpinner();
			} else {
				// stateName must name a PlaybackState constant; valueOf throws for anything else,
				// including a missing extra.
				PlaybackState state = PlaybackState.valueOf(stateName);
				this.episode.updateButtons(state == PlaybackState.Playing);

				if (state == PlaybackState.Playing) {
					this.episode.updateSeekBar();
					this.episode.hideSpinner();
					this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (state == PlaybackState.Paused) {
					// Paused starts the spinner; every other state handled here cancels it through
					// hideSpinner.
					this.episode.showSpinner();
					this.episode.showStatus(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					this.episode.resetProgress();
					this.episode.hideSpinner();
					this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					this.episode.hideSpinner();
					if (this.episode.playlist != null) {
						AudioItem curitem = this.episode.playlist.getItem(this.episode.currentTrack);
						// Buffering text appears only for a remote item that the cache cannot yet
						// serve.
						if ((curitem != null) && (curitem.isRemote()) && ((this.episode.audioCache == null) || (!this.episode.audioCache.isReady(curitem.getUri()))))
							this.episode.showStatusText(this.episode.getString(R.string.buffering));
					}
				}
				// Parses the state a second time; the go-to entry is refreshed only while playing.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing)
					this.episode.updateGotoItemVisibility();
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			// isCurrentFile rejects null and empty names, so a broadcast without FILE changes
			// nothing.
			if (this.episode.isCurrentFile(file)) {
				// The position is in milliseconds, the unit formatMillis and the seek bar's
				// maximum use.
				int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				// The saved value is what updateDownloadProgress restores when the track is shown
				// again.
				if (this.episode.audioCache != null)
					this.episode.audioCache.putInt(file, position);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			// A full reload happens only when the index differs, so a repeat broadcast for the
			// shown track does not redraw the screen.
			if (track != this.episode.currentTrack)
				this.episode.loadTrack(track);
		} else if (("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) && (this.episode.audioService != null)) {
			this.episode.showStatus(CacheStatus.ERROR);
		}
	}

	final Podcast12019_Episode episode;
}
