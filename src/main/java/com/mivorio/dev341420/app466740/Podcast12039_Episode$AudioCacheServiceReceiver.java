/*
 * Turns cache-service broadcasts into updates on the episode screen it was built with. onReceive
 * dispatches on the intent action. Most branches act only when the broadcast's FROM_URI (or FILE)
 * equals the episode's getCurrentUri(), so events for other tracks are dropped. Depending on the
 * action, it refreshes the action items, sets a status label, hides the download bar, records the
 * item's status (and position when known) in the cache service, or starts playback. The episode's
 * fields are read and written directly, so this receiver shares that screen's state.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12039_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen whose views and service references this receiver updates; it is fixed at
	 * construction.
	 */
	final Podcast12039_Episode episode;
	
	public Podcast12039_Episode$AudioCacheServiceReceiver(Podcast12039_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			// Only a load of this fixed cache file name triggers a refresh; a null or different
			// name is ignored.
			if (filename != null && filename.equals("Podcast12039_cache.dat")) {
				this.episode.updateActionItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {			
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// getCurrentUri() returns an empty string when no item is shown. The length check
				// above already excludes an empty FROM_URI, so no match is possible then.
				if (fromUri.equals(episode.getCurrentUri())) {
					this.episode.updateActionItems();
				}
			}			
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
				||  "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {			
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					// The progress bar is found lazily and stored on the episode for the other
					// receivers. If the layout lacks it, hiding is skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);						
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					this.episode.updateActionItems();
					// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
					// item DOWNLOADED.
					boolean isAutoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
					if (isAutoPlay) {
	        	Intent i = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, 
								episode.getApplicationContext(), AudioService.class);
						episode.setStatus(CacheStatus.PLAYING);
			    	if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
			    		// -1 stands for no bound audio service or one on another track; the status
			    		// is then stored without a position.
			    		int position = -1;
			    		// The position is read only when the bound service's current item has this
			    		// same URI. For example, if the service is on another track, position
			    		// stays -1 and putItem(uri, PLAYING) is used.
			    		if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())) {
			    			position = episode.audioService.getPosition();
			    		}
			    		if (position != -1) {
			    			episode.audioCacheService.putItem(fromUri, position, CacheStatus.PLAYING);
			    		} else {
			    			episode.audioCacheService.putItem(fromUri, CacheStatus.PLAYING);
			    		}
			    	}
		      	// startPlayback starts the service with this intent and binds to it if the screen
		      	// is not yet bound.
		      	i.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.trackIndex);  
		      	i.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						episode.startPlayback(i);
					} else {
						// Without autoplay, the same position logic stores DOWNLOADED instead of
						// PLAYING.
						episode.setStatus(CacheStatus.DOWNLOADED);
			    	if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
			    		int position = -1;
			    		if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())) {
			    			position = episode.audioService.getPosition();
			    		}
			    		if (position != -1) {
			    			episode.audioCacheService.putItem(fromUri, position, CacheStatus.DOWNLOADED);
			    		} else {
			    			episode.audioCacheService.putItem(fromUri, CacheStatus.DOWNLOADED);
			    		}
			    	}
					}
				}
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {			
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					// The deleted text shows at once. A refresher built with this receiver is
					// posted to run 4500 ms later on the screen's handler.
					episode.setStatusText(context.getString(R.string.status_deleted));					
					if (episode.mainHandler != null) {
						episode.mainHandler.postDelayed(new EpisodeStateRefresher(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}		
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					this.episode.setStatus(CacheStatus.CANCELLED);
					this.episode.updateActionItems();
				}
			}		
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is formatted into the error string; a null or
					// empty one falls back to the ERROR status label.
					if (errorMessage != null && errorMessage.length() > 0) {
						this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.setStatus(CacheStatus.ERROR);
					}
		      	this.episode.updateActionItems();
				}
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
					if (status != null) {
						// valueOf throws IllegalArgumentException for a name that is not a
						// CacheStatus constant, and nothing here catches it.
						CacheStatus cacheStatus = CacheStatus.valueOf(status);
						this.episode.setStatus(cacheStatus);				
		      	this.episode.updateActionItems();
					}
				}
			}
		}
	}
}
