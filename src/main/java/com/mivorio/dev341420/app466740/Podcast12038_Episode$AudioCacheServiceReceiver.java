/*
 * Reacts to broadcasts from the audio cache service on behalf of one Podcast12038_Episode screen.
 * Except for the load notice, every branch first checks that the broadcast concerns the URI of the
 * track the screen shows. It then updates the status text, menu items and download bar through the
 * activity's package-visible methods and fields. When a finished or already-cached download
 * carries the autoplay flag, it records the item as playing in the cache and starts AudioService
 * with a play intent; otherwise it records the item as downloaded. The receiver keeps the activity
 * it was built with and reads that activity's cacheService, playlist and audioService fields as
 * they stand at each broadcast.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast12038_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service references every branch reads and updates; set once in
	 * the constructor.
	 */
	final Podcast12038_Episode episode;
	public Podcast12038_Episode$AudioCacheServiceReceiver(Podcast12038_Episode episode) {
		this.episode = episode;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			// Only a load of the cache file this screen saves in onStop refreshes the menu; loads
			// of other files are ignored.
			if (file != null && file.equals("Podcast12038_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// The length check matters because getCurrentUri returns an empty string when no track
			// is shown, so an empty extra would otherwise match.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				// Hides the download bar first, since the transfer is over, then refreshes the
				// menu for the new cache state.
				Podcast12038_Episode.clearDownloadProgress(episode);
				episode.updateMenuItems();
				// Without the autoplay extra this branch only marks the item downloaded; with it,
				// playback starts at once.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				if (autoPlay) {
					Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.updateStatus(CacheStatus.PLAYING);
					// The cache entry is written only when a cache service and a playlist are
					// present; with none bound, the status text still changes and the play intent
					// is still sent.
					if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
						// -1 stands for no bound player or a player on another track, and the item
						// is then stored without a position.
						int pos = episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())? episode.audioService.getPosition(): -1;
						if (pos != -1) {
                                episode.cacheService.putItem(fromUri, pos, CacheStatus.PLAYING);
						} else {
                                episode.cacheService.putItem(fromUri, CacheStatus.PLAYING);
						}
					}
					// The track index tells AudioService which playlist entry to play, and player
					// type 2 is the value AudioServiceReceiver requires before it applies state
					// broadcasts to this screen.
					playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                        // startPlayerService also binds the player if it is not bound yet, so the
                        // screen gets its audioService reference.
                        episode.startPlayerService(playIntent);
				} else {
					episode.updateStatus(CacheStatus.DOWNLOADED);
					if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
						int pos = episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())? episode.audioService.getPosition(): -1;
						if (pos != -1) {
                                episode.cacheService.putItem(fromUri, pos, CacheStatus.DOWNLOADED);
						} else {
                                episode.cacheService.putItem(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
                        // A StatusClearer built from this receiver is posted to run 4.5 seconds
                        // after the deleted message is shown.
                        episode.handler.postDelayed(new StatusClearer(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				// A non-empty error message from the service is shown inside the error_message
				// format string; otherwise the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This broadcast names its file in the FILE extra instead of FROM_URI, but it is
			// matched against the shown track's URI in the same way.
			String target = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (target != null && target.length() > 0 && target.equals(episode.getCurrentUri())) {
				String statusStr = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
				if (statusStr != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant, since
					// valueOf throws IllegalArgumentException for any other text.
					CacheStatus status = CacheStatus.valueOf(statusStr);
					episode.updateStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
