/*
 * Mirrors audio service broadcasts on the episode activity this receiver holds. Playback state
 * changes drive the play and pause buttons, the seek bar, the time display and the status line.
 * Position updates move the seek bar and are stored in the cache. A track change redraws the
 * activity for the new index. State changes are followed only when they concern the track on
 * screen; otherwise the screen is reset to a stopped look.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12021_Episode$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast12021_Episode activity;

  public Podcast12021_Episode$AudioServiceReceiver(Podcast12021_Episode activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
      String playbackStateString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
      // Defaults to 0, which never equals 2, so a broadcast without this extra takes the reset
      // branch below.
      int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
      AudioItem current = intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
      // Follows the state only for player type 2, when the playlist's playing index equals the
      // shown index and the current item matches the playlist's current item. Any other
      // STATE_CHANGED resets the screen to a stopped look.
      if (playerType == 2 && activity.playlist != null && current != null && activity.playlist.getCurrentIndex() == activity.currentIndex && current.isSameItem(activity.playlist.getCurrentItem())) {
        // valueOf needs the STATE extra to be an exact PlaybackState constant name.
        PlaybackState state = PlaybackState.valueOf(playbackStateString);
        activity.updatePlaybackButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
          activity.setupSeekBar();
          activity.showTimeDisplay();
          final String fileName = activity.getCurrentFileUrl();
          // statusOr keeps a cache state such as DOWNLOADED on the status line and shows PLAYING
          // only when the cache reports NONE or is not bound.
          activity.setStatusText(activity.statusOr(fileName, CacheStatus.PLAYING));
        }
        else if (state == PlaybackState.Paused) {
          // Starts the activity's progress ticker, which showTimeDisplay cancels again when
          // playback resumes or stops.
          activity.pauseTicker();
          activity.setStatusText(CacheStatus.PAUSED);
        }
        else if (state == PlaybackState.Stopped) {
          activity.resetProgress();
          activity.showTimeDisplay();
          final String fileName = activity.getCurrentFileUrl();
          activity.setStatusText(activity.statusOr(fileName, CacheStatus.STOPPED));
        }
        else if (state == PlaybackState.Preparing) {
          // Show buffering only when the item is not cached.
          activity.showTimeDisplay();
          if (activity.playlist != null) {
            final AudioItem currentItem = activity.playlist.getItem(activity.currentIndex);
            if (currentItem != null) {
              if (currentItem.isRemote()) {
                if (activity.audioCache == null || !activity.audioCache.isReady(currentItem.getUri()))
                  activity.setStatusMessage(activity.getString(R.string.buffering));
              }
            }
          }
        }

        // Checked after the per-state updates, so the goto item is recalculated only when the new
        // state is Playing.
        if (PlaybackState.valueOf(playbackStateString) == PlaybackState.Playing) {
          activity.updateGotoMenuItem();
        }
      }
      else {
        activity.resetProgress();
        activity.updatePlaybackButtons(false);
        activity.showTimeDisplay();
      }
    }
    else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
      if (activity.isCurrentFile(fileName)) {
        int seekPosition = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
        // getSeekBar fills activity.seekBar when the layout has a seek bar, which is why the next
        // lines can use the field directly.
        if (activity.getSeekBar() != null) {
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
        }

        // Saving each reported position lets updateProgressFor and setupSeekBar show it again
        // later, for example when this episode is reopened while the service is not on it.
        if (activity.audioCache != null)
          activity.audioCache.putInt(fileName, seekPosition);
      }
    }
    else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      // Nothing to update.
    }
    else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
      int trackIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
      // playTrack returns without changes when there is no playlist or no item at trackIndex.
      if (trackIndex != activity.currentIndex)
        activity.playTrack(trackIndex);
    }
    else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
      // An error is shown only while the activity holds a bound service.
      if (activity.audioService != null) {
        activity.setStatusText(CacheStatus.ERROR);
      }
    }
  }
}
