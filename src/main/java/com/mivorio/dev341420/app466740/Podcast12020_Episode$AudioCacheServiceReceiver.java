/*
 * Reacts to broadcasts from the audio cache service on behalf of one episode screen, updating its
 * status text, download progress bar and download menu. Most branches match the broadcast's
 * FROM_URI or FILE extra against the episode's current file, so events about other episodes are
 * dropped. When a download finishes or the file is already cached, it records the new cache state.
 * If the AUTOPLAY extra is set, it then starts playback through the episode's audio service. The
 * receiver keeps no state of its own: everything it reads and writes lives in fields of the
 * episode passed to its constructor.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12020_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast12020_Episode episode;

    public Podcast12020_Episode$AudioCacheServiceReceiver(Podcast12020_Episode episode) {
        this.episode = episode;
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED is matched by cache file name, not by episode URI. "Podcast12020_cache.dat" is
		// the same name the episode passes to saveCache in onStop, so only loads of that file
		// refresh the menu.
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			if (file != null && file.equals("Podcast12020_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// getCurrentFile returns "" when no track is loaded. The length check therefore stops
			// an empty URI from ever matching, and a broadcast about any other URI is ignored.
			if (from != null && from.length() > 0 &&
					from.equals(episode.getCurrentFile())) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 &&
					from.equals(episode.getCurrentFile())) {				
				// The progress bar is looked up lazily and kept on the episode. The lookup can
				// still return null if the layout lacks the view, hence the second check.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();						
				// AUTOPLAY defaults to false, so a broadcast without the extra only marks the item
				// as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false); 
				if (autoplay) {					
					Intent play_intent = new Intent(
							"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
							episode.getApplicationContext(),
							AudioService.class);
					episode.showStatus(CacheStatus.PLAYING);		    			
					if (from != null && episode.audioCache != null && episode.playlist != null) {
						// The position comes from the bound audio service. A value of -1, used
						// here when the service is not bound, makes putItem store the state
						// without a position.
						int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCache.putItem(from, position, CacheStatus.PLAYING);
						} else {
							episode.audioCache.putItem(from, CacheStatus.PLAYING);
						}
					}
		    		// The PLAY intent carries the screen's track index and player type 2, the same
		    		// pair playTrack sends. startAudioService starts the service and binds it if
		    		// it is not bound yet.
		    		play_intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.currentTrack);
		    		play_intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
		    		episode.startAudioService(play_intent);
				} else {
					episode.showStatus(CacheStatus.DOWNLOADED);
					if (from != null && episode.audioCache != null && episode.playlist != null) {
						int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCache.putItem(from, position, CacheStatus.DOWNLOADED);
						} else {
							episode.audioCache.putItem(from, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 &&
					from.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {					
					// The "deleted" status stays for 4.5 seconds, since postDelayed takes
					// milliseconds. After that, EpisodeCacheStateRunnable, built around this
					// receiver, runs on the episode's handler.
					episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
			    }		
			    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
			    		Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 &&
					from.equals(episode.getCurrentFile())) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (from != null && from.length() > 0 &&
					from.equals(episode.getCurrentFile())) {	
				String error_message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is shown through the error_message format string. A
				// missing or empty one falls back to the generic ERROR label.
				if (error_message != null && error_message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error_message));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
			if (file != null && file.length() > 0 &&
					file.equals(episode.getCurrentFile())) {
				final String status = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
				if (status != null) {
					// STATUS must be the exact name of a CacheStatus constant. valueOf throws
					// IllegalArgumentException for any other text.
					CacheStatus e_status = CacheStatus.valueOf(status);
					episode.showStatus(e_status);
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
