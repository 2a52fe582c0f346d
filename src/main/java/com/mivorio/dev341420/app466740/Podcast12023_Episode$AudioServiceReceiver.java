/*
 * Translates playback broadcasts from the audio service into updates on one episode screen: the
 * play and pause buttons, seek bar, time labels, status text and go-to-track item. A parsed
 * STATE_CHANGED only drives the controls when it comes from player type 2 and the player's current
 * item is the track this screen shows; otherwise the controls reset to a stopped look.
 * POSITION_CHANGED moves the seek bar and stores the position in the cache service under the same
 * URI that restoreProgress later reads. TRACK_CHANGED makes the screen follow the player to
 * another valid track.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver
public class Podcast12023_Episode$AudioServiceReceiver extends BroadcastReceiver {
	// Reference to parent activity
	final Podcast12023_Episode episode;
	
	public Podcast12023_Episode$AudioServiceReceiver(Podcast12023_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Maps the STATE extra to a PlaybackState constant by exact name. A null or unknown name gives
	 * null, which onReceive treats as a broadcast to ignore.
	 */
	private static PlaybackState parseState(String state) {
		if(state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		} catch(IllegalArgumentException ex) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// State changed
		if("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
			PlaybackState psState = parseState(state);
			if(psState == null) {
				return;
			}
			int sourceId = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
			AudioItem fromFile = (AudioItem)intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");

			// All conditions must hold: player type 2, a loaded playlist, a CURRENT_ITEM extra,
			// and the playlist's current index equal to the shown trackIndex, with isSameItem
			// confirming the match. If the player is on index 3 while the screen shows index 2,
			// the else branch resets progress and shows the play button.
			if(sourceId == 2 &&
					episode.playlist != null && fromFile != null &&
					episode.playlist.getCurrentIndex() == episode.trackIndex && fromFile
					.isSameItem(episode.playlist.getCurrentItem())) {
				
				episode.setPlayControls(psState == PlaybackState.Playing);
				
				// Playing refreshes the UI, which posts progressRunnable while audio plays, and
				// stops the delayed loop. Paused starts that loop instead. Through resolveStatus
				// the cache's state wins over the player's unless the cache reports NONE.
				if(psState == PlaybackState.Playing) {
					episode.updateProgressUi();
					episode.stopProgressLoop();
					episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if(psState == PlaybackState.Paused) {
					episode.startProgressLoop();
					episode.setStatus(CacheStatus.PAUSED);
				} else if(psState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopProgressLoop();
					episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if(psState == PlaybackState.Preparing) {
					episode.stopProgressLoop();

					// While preparing, the status reads buffering only for a remote item that the
					// cache cannot serve yet. With no cache service bound, the item is treated as
					// not ready.
					if(episode.playlist != null) {
						// Check if track can be downloaded, if it isn't then we're just buffering
						AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
						if(currentItem != null) {
							if(currentItem.isRemote()) {
								if((episode.audioCacheService == null ? true :
										!episode.audioCacheService.isReady(currentItem.getUri()))) {
									episode.setStatusText(episode.getString(R.string.buffering));
								}
							}
						}
					}
				}

				// Once playback runs, the go-to-track item is re-evaluated against the playlist's
				// current index.
				if(psState == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.setPlayControls(false);
				episode.stopProgressLoop();
			}
		}
		// Position changed
		else if("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			String newUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			
			// isCurrentUri rejects null or empty FILE extras. Positions for other tracks therefore
			// neither move the bar nor overwrite their stored positions here.
			if(episode.isCurrentUri(newUri)) {
				// A missing SEEK_POSITION reads as 0, which puts the bar and label back at the
				// start.
				int seekPosition = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter
							.formatMillis(seekPosition));
				}
				
				if(episode.audioCacheService != null) {
					episode.audioCacheService.putInt(newUri, seekPosition);
				}
			}
		}
		// Now playing text changed: nothing to do
		else if("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			;
		}
		// Track changed
		else if("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
			int newIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
			
			// The screen switches only when the index differs from the shown one and the playlist
			// accepts it as valid. showTrack then sets trackIndex and refills every view.
			if(newIndex != episode.trackIndex && episode.playlist != null
					&& episode.playlist.isValidIndex(newIndex)) {
				// Episode's currently displayed track is different from current media player track
				episode.showTrack(newIndex);
			}
		}
		// Error
		else if("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			// The broadcast carries no URI, so it is not matched to the shown track. It only sets
			// the ERROR status while the audio service is bound.
			if(episode.audioService != null) {
				episode.setStatus(CacheStatus.ERROR);
			}
		}
	}
	
}
