/*
 * Keeps the episode screen's play/pause buttons, seek bar, time label and status text in step with
 * broadcasts from the audio service. A state change is applied only when it comes from player type
 * 2 and describes the item this screen shows. Otherwise the controls are reset to a stopped look.
 * Position broadcasts move the seek bar and store the position in the cache, so a later visit
 * resumes there. Track changes reload the screen through loadTrack.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12020_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast12020_Episode episode;
    
    public Podcast12020_Episode$AudioServiceReceiver(Podcast12020_Episode episode) {
        this.episode = episode;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String state = 
				intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			int player_type = 
					intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			AudioItem item = 
					(AudioItem)intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
			// The broadcast counts only if all of these hold: it was sent for player type 2, the
			// playlist's current index equals the screen's track, and the broadcast item is the
			// playlist's current item. For example, while track 3 plays and the user views track
			// 5, the screen shows its play button and a zeroed seek bar.
			if (player_type != 2 ||
					episode.playlist == null || item == null || episode.playlist.getCurrentIndex() != episode.currentTrack ||
					!item.isSameItem(episode.playlist.getCurrentItem())) {
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.stopPositionUpdates();
			} else {
				// STATE must be the exact name of a PlaybackState constant, or valueOf throws
				// IllegalArgumentException.
				PlaybackState playback_state = PlaybackState.valueOf(state);
				episode.updatePlayPauseButtons(playback_state == PlaybackState.Playing);
				// These branches mirror loadTrack's handling of the bound service's playback
				// state. Paused is the only state that starts the position updater; every other
				// state cancels it.
				if (playback_state == PlaybackState.Playing) {
					episode.updateSeekBarProgress();
					episode.stopPositionUpdates();
					episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if (playback_state == PlaybackState.Paused) {
					episode.startPositionUpdates();
					episode.showStatus(CacheStatus.PAUSED);
				} else if (playback_state == PlaybackState.Stopped) {
					episode.resetSeekBar();
					episode.stopPositionUpdates();
					episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if (playback_state == PlaybackState.Preparing) {
					episode.stopPositionUpdates();
					if (episode.playlist != null) {
						AudioItem current_item = episode.playlist.getItem(episode.currentTrack);
						if (current_item != null && current_item.isRemote()) {
							boolean canCacheItems = false;
							if (episode.audioCache != null) {
								canCacheItems = true;
							}
							boolean ready = false;
							if (canCacheItems) {
								ready = episode.audioCache.isReady(current_item.getUri());
							}
							// current_item is known to be remote here. So buffering is shown
							// whenever the cache is unbound or does not yet hold a ready copy of
							// the URI.
							if (!current_item.isRemote() || !ready) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// Only the Playing state re-evaluates whether the go-to-current-track menu item
				// should be visible.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (episode.isCurrentFile(file)) {
				// The position is in milliseconds, matching formatMillis and the seek bar max set
				// in loadTrack; a missing extra gives 0. It is stored under the file's URI, the
				// key that updateSeekFromCache and updateSeekBarProgress read back.
				int seek_position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seek_position);
					episode.setCurrentTime(TimeFormatter.formatMillis(seek_position));
				}
				if (episode.audioCache != null) {
					episode.audioCache.putInt(file, seek_position);
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Ignored on this screen.
		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			// TRACK_INDEX defaults to -1. loadTrack changes nothing, currentTrack included, when
			// the playlist yields no item for the index.
			if (track != episode.currentTrack) {
				episode.loadTrack(track);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			// Playback errors are shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
