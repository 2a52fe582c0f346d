/*
 * Reacts to broadcasts from the audio cache service for one episode screen by updating its status
 * text, download progress bar and cache menu items. Each branch of onReceive handles one action.
 * The LOADED branch checks a file name, STATUS_CHANGE checks the FILE extra, and the other
 * branches compare FROM_URI with the episode's getCurrentUri(), so broadcasts about other tracks
 * change nothing. When a download finishes with AUTOPLAY set, the receiver records PLAYING in the
 * cache and starts playback through the episode's startPlayback. The episode registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

// Broadcast receiver
public class Podcast12023_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	// Reference to parent activity
	final Podcast12023_Episode episode;
	
	/**
	 * Keeps the activity so every branch can read and write its package-private fields, such as
	 * downloadProgress, audioCacheService and trackIndex.
	 */
	public Podcast12023_Episode$AudioCacheServiceReceiver(Podcast12023_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// LOADED carries a FILENAME. Only the name the activity passes to saveCache in onStop
		// refreshes the menu items, and loads of any other cache file are ignored.
		if("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");

			if(filename != null && filename.equals("Podcast12023_cache.dat")) {
				episode.updateCacheMenuItems();
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// Missing or empty URIs are dropped before the comparison. getCurrentUri() returns an
			// empty string when no track is shown, so without the length check an empty FROM_URI
			// would match that case.
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					episode.updateCacheMenuItems();
				}
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					// The bar is looked up lazily and cached on the activity, as
					// FileDownloaderReceiver also does, so whichever receiver runs first stores
					// it.
					if(episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					if(episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

					episode.updateCacheMenuItems();

					// AUTOPLAY defaults to false, so a download started without the extra only
					// marks the item DOWNLOADED and does not play.
					if(intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false)) {
						Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
								episode.getApplicationContext(), AudioService.class);
						
						episode.setStatus(CacheStatus.PLAYING);

						// The state is stored only when both the cache service and the playlist
						// exist. A position of -1, whether from a missing audio service or
						// returned by getPosition, selects the putItem overload without a
						// position.
						if(fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;

							if(position != -1) {
								episode.audioCacheService.putItem(fromUri, position, CacheStatus.PLAYING);
							} else {
								episode.audioCacheService.putItem(fromUri, CacheStatus.PLAYING);
							}
						}

						// TRACK_INDEX and PLAYER_TYPE 2 are the values the audio receiver later
						// checks (sourceId == 2) to accept state broadcasts as belonging to this
						// screen.
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						episode.startPlayback(playIntent);
					} else {
						episode.setStatus(CacheStatus.DOWNLOADED);

						if(fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;

							if(position != -1) {
								episode.audioCacheService.putItem(fromUri, position, CacheStatus.DOWNLOADED);
							} else {
								episode.audioCacheService.putItem(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					if(episode.handler != null) {
						// Shows the deleted text at once and posts a DeletedStatusRunnable built
						// from this receiver to run 4500 ms later on the activity's handler. The
						// toast uses the activity as its context.
						episode.handler.postDelayed(new DeletedStatusRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					episode.setStatus(CacheStatus.CANCELLED);
					episode.updateCacheMenuItems();
				}
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(fromUri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

					// A non-empty ERROR_MESSAGE is shown through the error_message format string.
					// Otherwise the generic ERROR label comes from setStatus.
					if(errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.setStatus(CacheStatus.ERROR);
					}

					episode.updateCacheMenuItems();
				}
			}
		} else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URI in FILE rather than FROM_URI, and carries the new
			// state as the name of a CacheStatus constant.
			String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

			if(filename != null && filename.length() > 0) {
				if(filename.equals(episode.getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
					if(status != null) {
						CacheStatus state;
						try {
							// valueOf matches names exactly, so a STATUS of "paused" in lower case
							// throws. The broadcast is then dropped with no change to the screen.
							state = CacheStatus.valueOf(status);
						} catch(IllegalArgumentException ex) {
							return;
						}
						episode.setStatus(state);
						episode.updateCacheMenuItems();
					}
				}
			}
		}
	}
}
