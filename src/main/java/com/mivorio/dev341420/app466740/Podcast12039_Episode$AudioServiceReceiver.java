/*
 * Reflects audio-service broadcasts on the episode screen. STATE_CHANGED either resets the
 * controls, when the event is not for the shown track, or maps the PlaybackState to button
 * visibility, the blink effect and a status label. POSITION_CHANGED moves the seek bar and saves
 * the position in the cache service. TRACK_CHANGED switches the screen to the new track, and ERROR
 * sets the error status while an audio service is bound.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12039_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The screen whose fields and methods every branch works through.
	 */
	final Podcast12039_Episode episode;
	
  public Podcast12039_Episode$AudioServiceReceiver(Podcast12039_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {    	
      String stateText =      intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
      int playerType =				intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
      
      // The event counts as foreign unless the player type is 2, a playlist and current item
      // exist, the playlist's current index is the shown track, and the item matches. Any failed
      // test resets the seek bar, shows Play and stops the blink.
      if (playerType != 2 // accept state changes from cache player
      		|| this.episode.playlist == null || 
					currentItem == null ||
					this.episode.playlist.getCurrentIndex() != this.episode.trackIndex || 
					!currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
	      this.episode.resetSeekBar();
	      this.episode.setPlayPauseVisible(false);
	      this.episode.cancelUpdate();
      } else {
	      // valueOf throws for a STATE extra that is null or not a PlaybackState name.
	      PlaybackState playbackState = PlaybackState.valueOf(stateText);
	      this.episode.setPlayPauseVisible(playbackState == PlaybackState.Playing);
	      if (playbackState == PlaybackState.Playing) {
	        this.episode.refreshPlaybackUi();
	        this.episode.cancelUpdate();
	        // resolveStatus prefers the cache's status over the PLAYING default. For example, a
	        // cache status of STREAMING shows STREAMING, while NONE shows PLAYING.
	        this.episode.setStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.PLAYING));
	      } else if (playbackState == PlaybackState.Paused) {
	        // showPauseState starts the blinking time display; cancelUpdate in the other branches
	        // stops it and makes the time visible again.
	        this.episode.showPauseState();
	        this.episode.setStatus(CacheStatus.PAUSED);
	      } else if (playbackState == PlaybackState.Stopped) {
	        this.episode.resetSeekBar();
	        this.episode.cancelUpdate();
	        this.episode.setStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.STOPPED));
	      } else if (playbackState == PlaybackState.Preparing) {
	      	this.episode.cancelUpdate();
	      	if (this.episode.playlist != null) {
						AudioItem item = this.episode.playlist.getItem(episode.trackIndex);
						if (item != null) {
							if (item.isRemote()) {
								// only show buffering if the item is not in the cache
								if (this.episode.audioCacheService == null || 
										!this.episode.audioCacheService.isReady(item.getUri())) {
									this.episode.setStatusText(this.episode.getString(R.string.buffering));
								}
							}
						}
					}
	      }
	      if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
	        this.episode.updateGotoItem();
	      }
      }
    } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
    	String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");    	
    	// isCurrentUri rejects a null or empty FILE, so only positions of the shown track are
    	// applied.
    	boolean currentUri = this.episode.isCurrentUri(file);
    	if (currentUri) {
				// A missing SEEK_POSITION gives 0, which resets the bar and is stored as the saved
				// position too.
				int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (this.episode.audioCacheService != null) {
					// The position is stored under the file URI so restoreSavedPosition and
					// refreshPlaybackUi can show it later.
					this.episode.audioCacheService.putInt(file, position);
				}
    	}
		} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update for the now playing text
		} else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			// A missing TRACK_INDEX gives -1. showTrack changes nothing when the playlist returns
			// no item for the index.
			if (trackIndex != this.episode.trackIndex) {
				this.episode.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.setStatus(CacheStatus.ERROR);
			}
		}
  }
}
