/*
 * Keeps the episode screen in step with the audio service's playback broadcasts. A state change is
 * applied only when it comes from player type 2 and the playlist's current item is the track this
 * screen shows. Any other state change resets the progress and shows the play button. Position
 * updates move the seek bar and are written to the cache, so the position can be restored later. A
 * TRACK_CHANGED index that differs from the shown track loads that track. Like the other
 * receivers, it works directly on the activity's package-private fields.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12022_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast12022_Episode episode;

	public Podcast12022_Episode$AudioServiceReceiver(Podcast12022_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			// The current item arrives as a Parcelable. isSameItem compares it with the playlist's
			// current item, so an item from a different list doesn't count as ours.
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
			// Only set the state for items in our playlist (player type 2 is the MpegPlayer)
			if (playerType == 2 && episode.playlist != null && item != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameItem(episode.playlist.getCurrentItem())) {
				// The state name must match a PlaybackState constant exactly; valueOf throws for a
				// null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				episode.updateControls((state == PlaybackState.Playing));
				if (state == PlaybackState.Playing) {
					episode.refreshSeekBar();
					// While playing, the ticker is stopped and any state the cache reports wins
					// over PLAYING through resolveCacheState. For example, an item the cache
					// reports as DOWNLOADED keeps showing DOWNLOADED.
					episode.stopProgressTimer();
					episode.showCacheStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheStatus.PLAYING));
				}
				else if (state == PlaybackState.Paused) {
					// The ticker is started on pause and keeps running until a later Playing,
					// Stopped or Preparing state stops it.
					episode.startProgressTimer();
					episode.showCacheStatus(CacheStatus.PAUSED);
				}
				else if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopProgressTimer();
					episode.showCacheStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheStatus.STOPPED));
				}
				else if (state == PlaybackState.Preparing) {
					episode.stopProgressTimer();

					// Show buffering if we can't play the item yet
					if (episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
						// The buffering text appears only for remote items that the cache cannot
						// yet serve, or when no cache is bound.
						if (currentItem != null && currentItem.isRemote() && (episode.audioCache == null || !episode.audioCache.isReady(currentItem.getUri()))) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
				// Parses the same name again, so this runs only for Playing, after the branch
				// above.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			}
			else {
				// Broadcasts about other players, playlists or tracks still clear this screen's
				// progress and controls, so another track's playback is not shown as this one's.
				episode.resetProgress();
				episode.updateControls(false);
				episode.stopProgressTimer();
			}
		}
		else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

			// Only update the seek bar position if it's for the current track
			if (episode.isCurrentFile(file)) {
				// A missing SEEK_POSITION extra defaults to 0.
				int pos = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				// Saving each position in the cache lets refreshProgress and refreshSeekBar
				// restore it when the track is shown again.
				if (episode.audioCache != null) episode.audioCache.putInt(file, pos);
			}
		}
		else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now playing text changes are not shown here
		}
		else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			// A missing extra gives -1, which differs from any loaded track and is passed to
			// loadTrack. loadTrack changes the screen only when the playlist has an item at that
			// index.
			if (trackIndex != episode.currentTrack) {
				// Show the new track
				episode.loadTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			// ERROR is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.showCacheStatus(CacheStatus.ERROR);
			}
		}
	}
}
