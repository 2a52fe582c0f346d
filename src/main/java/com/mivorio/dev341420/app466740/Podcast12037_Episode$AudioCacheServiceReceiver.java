/*
 * Turns broadcasts from the audio cache service into updates on the episode screen passed to the
 * constructor. Each branch matches one action string. Except for LOADED, which checks the cache
 * filename, a branch acts only when the intent's URI or file extra equals the screen's current
 * URI, so events about other tracks are dropped. A match refreshes the status text and the
 * download menu items. A finished download that carries the autoplay extra also records PLAYING
 * for the item and asks the audio service to play the shown track.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast12037_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast12037_Episode activity;

	public Podcast12037_Episode$AudioCacheServiceReceiver(Podcast12037_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {

			// Determine if the cache file is part of this application
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			// Only the cache file that the activity saves in onStop counts here; loads of any
			// other cache file are ignored.
			if (fileName != null && fileName.equals("Podcast12037_cache.dat")) {
				activity.updateDownloadMenuItems();
			}

		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// getCurrentUri returns "" when no track is shown, so the length check keeps an empty
			// extra from matching that case.
			if (downloadUrl != null &&
					downloadUrl.length() > 0 &&
					downloadUrl.equals(activity.getCurrentUri())) {
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				   "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

			// File has been downloaded
			String downloadUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (downloadUrl != null &&
				downloadUrl.length() > 0 &&
				downloadUrl.equals(activity.getCurrentUri())) {

				// DOWNLOADED and ALREADY_IN_CACHE both end a download, so the progress bar is
				// hidden before the menu items are refreshed.
				Podcast12037_Episode.hideDownloadProgress(activity);

				// Set menu state
				activity.updateDownloadMenuItems();

				// The extra defaults to false, so a broadcast without it only marks the item
				// DOWNLOADED and starts nothing.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				if (autoplay) {
					Intent intentPlay = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);

					Podcast12037_Episode.showCacheStatus(activity, CacheStatus.PLAYING);

					Podcast12037_Episode.saveItemState(activity, downloadUrl, CacheStatus.PLAYING);

					// Player type 2 and the shown index are what AudioServiceReceiver checks
					// before it applies the resulting state broadcasts to this screen.
					intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", activity.trackIndex);
					intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					Podcast12037_Episode.startAudioServiceFor(activity, intentPlay);
				} else {

					Podcast12037_Episode.showCacheStatus(activity, CacheStatus.DOWNLOADED);

					Podcast12037_Episode.saveItemState(activity, downloadUrl, CacheStatus.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fileName != null &&
				fileName.length() > 0 &&
				fileName.equals(activity.getCurrentUri())) {

				activity.showStatusMessage(context.getString(R.string.status_deleted));
				if (activity.handler != null) {
					// Schedules a runnable built with this receiver to run 4500 ms later on the
					// activity's handler, after the deleted status is shown and before the toast.
					activity.handler.postDelayed(new EpisodeCacheStateRunnable3(this), 4500);
				}
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fileName != null &&
				fileName.length() > 0 &&
				fileName.equals(activity.getCurrentUri())) {

				Podcast12037_Episode.showCacheStatus(activity, CacheStatus.CANCELLED);

				// Update the menu state
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fileName != null &&
				fileName.length() > 0 &&
				fileName.equals(activity.getCurrentUri())) {


				String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown through the error_message string;
				// otherwise the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message, errorMessage));
				} else {
					Podcast12037_Episode.showCacheStatus(activity, CacheStatus.ERROR);
				}

				// Update the menu state
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (fileName != null &&
				fileName.length() > 0 &&
				fileName.equals(activity.getCurrentUri())) {

				String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a string that names no
					// CacheStatus constant; nothing here catches it.
					CacheStatus status = CacheStatus.valueOf(statusString);
					Podcast12037_Episode.showCacheStatus(activity, status);

					// Update the menu state
					activity.updateDownloadMenuItems();
				}
			}
		}
	}
}
