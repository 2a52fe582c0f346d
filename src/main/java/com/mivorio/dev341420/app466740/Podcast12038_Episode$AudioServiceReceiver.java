/*
 * Keeps the episode screen's play controls, seek bar and status text in step with broadcasts from
 * AudioService. A state change is applied only when it comes from player type 2 and concerns the
 * track the screen shows; any other state broadcast resets the progress display and shows the play
 * button. Position broadcasts move the seek bar and also store the position in the cache service
 * under the file's URI. updateCacheProgress and updateProgressUi read that stored position back
 * when the player is not active on this track. Track changes reload the screen for the new index.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12038_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast12038_Episode episode;

	public Podcast12038_Episode$AudioServiceReceiver(Podcast12038_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
			// A state is applied only for player type 2, when the playlist's current index is the
			// track shown and the broadcast item matches the playlist's current item. Anything else
			// resets the screen to not playing.
			if (playerType != 2 || episode.playlist == null || currentItem == null || episode.playlist.getCurrentIndex() != episode.currentTrack || !currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				episode.resetProgress();
				episode.updateButtons(false);
				episode.stopProgressTicker();
			} else {
				// The STATE extra must name a PlaybackState constant; valueOf throws if the extra
				// is missing or names no constant.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				episode.updateButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					episode.updateProgressUi();
					episode.stopProgressTicker();
					// The cache's own status wins when it has one, so a downloaded file being
					// played can show its cache label; PLAYING is used only when the cache reports
					// NONE or no cache service is bound.
					episode.updateStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					// The ticker runs only while paused; the playing, stopped and preparing
					// branches cancel it.
					episode.startProgressTicker();
					episode.updateStatus(CacheStatus.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopProgressTicker();
					episode.updateStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (playbackState == PlaybackState.Preparing) {
					episode.stopProgressTicker();

					if (episode.playlist != null) {
						AudioItem current = episode.playlist.getItem(episode.currentTrack);
						// Buffering is shown only for a remote item that the cache cannot yet play
						// from.
						if (current != null && current.isRemote() && (episode.cacheService == null || !episode.cacheService.isReady(current.getUri()))) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
				// The goto-current-track menu item is rechecked only when the state is Playing.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoMenuItem();
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			// isPlayingFile compares the name with the shown track's URI and rejects null or empty
			// names.
			if (episode.isPlayingFile(fileName)) {
				int pos = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				if (episode.cacheService != null) {
					// Storing each position lets a later visit restore it: with 90000 in the
					// extra, both the seek bar and the cache entry hold 90000 ms.
					episode.cacheService.putInt(fileName, pos);
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update for the now-playing text
		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			// A broadcast without the index yields -1; loadTrack changes nothing when the playlist
			// returns no item for the index it is given.
			int newTrack = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			if (newTrack != episode.currentTrack) {
				episode.loadTrack(newTrack);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			// Errors are shown only while a player is bound.
			if (episode.audioService != null) {
				episode.updateStatus(CacheStatus.ERROR);
			}
		}
	}

}
