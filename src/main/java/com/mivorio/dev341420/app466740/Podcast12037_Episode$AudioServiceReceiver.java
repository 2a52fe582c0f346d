/*
 * Turns broadcasts from the audio playback service into updates on the episode screen passed to
 * the constructor. A state change is applied only if it comes from player type 2, the playlist's
 * current index equals the shown track and the broadcast item is the playlist's current item; any
 * other state change resets the seek bar and shows the play button. Position updates for the shown
 * URI move the seek bar and are stored in the cache, where restorePosition and updateSeekBar read
 * them back.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12037_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast12037_Episode activity;

	public Podcast12037_Episode$AudioServiceReceiver(Podcast12037_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {

			String stateString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");

			// Check if this state change is related to this player's current track
			if (playerType == 2 &&
				activity.playlist != null && currentItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex &&
				currentItem.isSameItem(activity.playlist.getCurrentItem())) {

				// valueOf throws on a null or unknown state name; the same string is parsed twice,
				// once here and once for the Playing check.
				Podcast12037_Episode.applyPlaybackState(activity, PlaybackState.valueOf(stateString));

				if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
					activity.updateGotoItem();
				}
			} else {
				activity.resetSeekBar();
				Podcast12037_Episode.showPlayButton(activity);
				activity.startProgressAnimation();
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {

			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (activity.isCurrentUri(file)) {
				int pos = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);

				if (activity.getSeekBar() != null) {
					// Positions are milliseconds, the unit of the seek bar max set in loadTrack
					// and updateSeekBar.
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.formatMillis(pos));
				}

				if (activity.audioCache != null) {
					// Cache the position
					activity.audioCache.putInt(file, pos);
				}
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {

			int currentTrack = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			// The screen reloads only when the service has moved to an index other than the one
			// shown; a missing extra gives -1.
			if (currentTrack != activity.trackIndex) {
				Podcast12037_Episode.showTrack(activity, currentTrack);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			if (activity.audioService != null) {
				Podcast12037_Episode.showCacheStatus(activity, CacheStatus.ERROR);
			}
    	}
    }
}
