/*
 * Turns broadcasts from the audio cache service into status text, progress bar and menu changes on
 * one Podcast12022_Episode screen. Most branches read the FROM_URI extra and act only when it
 * equals the activity's getCurrentUrl(), so events about other episodes are ignored. LOADED
 * instead matches the cache file name, and STATUS_CHANGE matches the FILE extra. When a finished
 * or already cached download arrives with AUTOPLAY set, it records the item as PLAYING in the
 * cache and starts playback through the activity. The receiver reads and writes the activity's
 * package-private fields directly; onStart creates and registers it, and onStop unregisters it.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12022_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every branch updates; set once in the constructor and never
     * replaced.
     */
    final Podcast12022_Episode episode;

	public Podcast12022_Episode$AudioCacheServiceReceiver(Podcast12022_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			// LOADED names the cache file that was read back. Only the name onStop saves under
			// ("Podcast12022_cache.dat") refreshes the menu, because the download and delete items
			// depend on what the cache knows.
			if (fileName != null && fileName.equals("Podcast12022" + "_cache.dat")) {
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// A null or empty URI never matches. Comparing with getCurrentUrl() keeps downloads of
			// other tracks from changing this screen.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.updateMenuVisibility();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					// The progress bar is looked up lazily and kept on the activity. If the layout
					// has no such view it stays null and hiding is skipped.
					if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuVisibility();
	
					// Play the file if requested
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
					// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
					// file DOWNLOADED.
					if (autoPlay) {
						Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.showCacheStatus(CacheStatus.PLAYING);
	
						// The cache entry is written only while both the cache and a playlist are
						// present.
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							// -1 stands for "no position known" when the audio service isn't
							// bound, and then the two-argument putItem is used. For example, a
							// service at 30000 stores (uri, 30000, PLAYING).
							int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
							if (position != -1) episode.audioCache.putItem(fromUri, position, CacheStatus.PLAYING);
							else episode.audioCache.putItem(fromUri, CacheStatus.PLAYING);
						}
	
						// Plays the activity's current track with player type 2, the type the
						// AudioServiceReceiver filters on, so the service's later state broadcasts
						// are shown on this screen.
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.currentTrack);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2); // MpegPlayer
						// startAudioService both starts the service and binds to it if it is not
						// yet bound.
						episode.startAudioService(playIntent);
	
					}
					else {
						episode.showCacheStatus(CacheStatus.DOWNLOADED);
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
							if (position != -1) episode.audioCache.putItem(fromUri, position, CacheStatus.DOWNLOADED);
							else episode.audioCache.putItem(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) 
					{
						// Posts a CacheReceiverTask built from this receiver to the activity's
						// handler, to run 4500 ms later.
						episode.handler.postDelayed(new CacheReceiverTask(this), 4500L);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.showCacheStatus(CacheStatus.CANCELLED);
					episode.updateMenuVisibility();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					// A non-empty message is shown inside the error_message format. Otherwise the
					// generic ERROR label from showCacheStatus is used.
					if (message != null && message.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, message));
					}
					else {
						episode.showCacheStatus(CacheStatus.ERROR);
					}
					episode.updateMenuVisibility();
				}
			}
		}
		else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (fileName != null && fileName.length() > 0) {
				// STATUS_CHANGE names the item through the FILE extra instead of FROM_URI, but
				// compares it with the same current URL.
				if (fileName.equals(episode.getCurrentUrl())) {
					String stateText = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
					if (stateText != null) {
						// valueOf needs an exact CacheStatus constant name and throws
						// IllegalArgumentException for any other text, which would propagate out
						// of onReceive.
						CacheStatus state = CacheStatus.valueOf(stateText);
						episode.showCacheStatus(state);
						episode.updateMenuVisibility();
					}
				}
			}
		}
	}
}
