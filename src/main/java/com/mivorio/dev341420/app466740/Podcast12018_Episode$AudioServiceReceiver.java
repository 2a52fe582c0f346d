/*
 * Turns player-service broadcasts into updates on the episode screen. A state change is applied
 * only when it comes from player type 2 and the playlist's current index and item match the shown
 * track. Otherwise the screen is reset to a stopped, non-playing look. Position changes move the
 * seek bar and are saved in the cache so restoreProgress can put the bar back later. Track changes
 * redraw the screen through showTrack.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12018_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast12018_Episode episode;

	public Podcast12018_Episode$AudioServiceReceiver(Podcast12018_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent
					.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");

			int playerType = intent.getIntExtra(
					"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
					0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");

			// A state broadcast can belong to this screen only if it comes from player type 2, a
			// playlist is loaded and the service sent its current item.
			boolean isCurrent = playerType == 2
					&& episode.playlist != null && item != null;

			if (isCurrent) {
				// The check is then narrowed further. The playlist's current index must equal the
				// shown track, and the sent item must be the same as the playlist's current item.
				// For example, playing track 3 while track 5 is shown leaves isCurrent false.
				if (episode.playlist.getCurrentIndex() != episode.currentTrack) {
					isCurrent = false;
				} else if (!item.isSameItem(episode.playlist.getCurrentItem())) {

					isCurrent = false;
				}
			}

			if (isCurrent) {
				// Enum.valueOf throws NullPointerException when STATE is missing and
				// IllegalArgumentException when it is not a constant name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				episode.updatePlayButtons(playbackState == PlaybackState.Playing);

				if (playbackState == PlaybackState.Playing) {
					episode.refreshProgress();
					episode.startProgressTimer();
					// resolveStatus prefers the cache's stored state and falls back to PLAYING
					// only when the cache reports NONE or is not bound.
					CacheStatus status_1 = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING);
					episode.showStatus(status_1);
				} else if (playbackState == PlaybackState.Paused) {
					// Paused calls stopProgressTimer, which starts progressTimer. The other states
					// call startProgressTimer, which cancels progressTimer and makes the current
					// time visible again.
					episode.stopProgressTimer();
					episode.showStatus(CacheStatus.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.startProgressTimer();
					CacheStatus status_1 = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED);
					episode.showStatus(status_1);
				} else if (playbackState == PlaybackState.Preparing) {
					episode.startProgressTimer();

					if (episode.playlist != null) {
						AudioItem current = episode.playlist
								.getItem(episode.currentTrack);

						if (current != null) {
							// The buffering text is shown only for remote items the cache does not
							// hold ready; local or cached items keep the previous status text.
							if (current.isRemote()
									&& (episode.audioCache == null || !episode.audioCache
											.isReady(current.getUri()))) {
								episode.showStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}

				// The state string is parsed again here, and any state other than Playing leaves
				// the goto-current-track menu item as it is.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				// A broadcast for another player type or track shows this track as reset and not
				// playing.
				episode.resetProgress();
				episode.updatePlayButtons(false);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED"
				.equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

			// isCurrentFile rejects null or empty names, so a POSITION_CHANGED without FILE is
			// ignored.
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra(
						"com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);

				// getSeekBar fills the seekBar field lazily, so the field is non-null inside this
				// block. The position, defaulting to 0, is shown through formatMillis.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (episode.audioCache != null) {
					// Saving the position per file lets showTrack and restoreProgress put the bar
					// back when this track is shown again.
					episode.audioCache.putInt(file, position);
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// the now-playing text is not shown on this screen
		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED"
				.equals(action)) {
			// A missing index gives -1. Only an index different from the shown track triggers
			// showTrack, which redraws the whole track view.
			int newTrack = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			if (newTrack != episode.currentTrack) {
				episode.showTrack(newTrack);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR"
				.equals(action)) {
			// The error status is shown only while the player service is bound to the episode.
			if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
