/*
 * Mirrors broadcasts from the audio cache service on the episode screen it was built with. The
 * LOADED branch matches a cache file name. Every other branch first checks that the broadcast's
 * URI extra equals the episode's current URI, so events for other episodes change nothing. The
 * handlers read and write the episode's shared fields (downloadProgress, audioCache, audioService,
 * handler) directly. Most of them then call updateDownloadMenu so the options menu follows the new
 * cache state. A DOWNLOADED or ALREADY_IN_CACHE event with AUTOPLAY set also starts playback
 * through the episode's startPlayerService.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12018_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose views and fields this receiver updates; set once in the constructor and
	 * kept for the receiver's lifetime.
	 */
	final Podcast12018_Episode episode;

	public Podcast12018_Episode$AudioCacheServiceReceiver(Podcast12018_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// LOADED is matched by cache file name rather than by URI, and only the name the episode
		// saves in onStop refreshes the menu.
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if (filename != null
                    && filename.equals("Podcast12018_cache.dat")) {
                episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// DOWNLOADING for the shown episode only refreshes the menu, which lets
			// updateDownloadMenu switch the download and cancel entries.
			String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
                episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
			// An empty, missing or different URI means another episode's file is done, so the
			// method returns before touching the screen.
			if (uri == null || uri.length() <= 0
					|| !uri.equals(episode.getCurrentUri())) return;
            // The progress bar is looked up lazily and cached in the episode field that
            // FileDownloaderReceiver shares. It is hidden here because the file is complete.
            if (episode.downloadProgress == null) {
                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }
            if (episode.downloadProgress != null) {
                episode.downloadProgress.setVisibility(View.GONE);
            }
            episode.updateDownloadMenu();
            // AUTOPLAY defaults to false, so a broadcast without the extra only marks the item as
            // downloaded.
            boolean autoPlay = intent
                    .getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
            if (autoPlay) {
                Intent playIntent = new Intent(
                        "com.mivorio.dev341420.app466740.audio.action.PLAY", null,
                        episode.getApplicationContext(), AudioService.class);
                episode.showStatus(CacheStatus.PLAYING);
                // The cache entry is written only while the cache service is bound and a playlist
                // is loaded. If the player service is bound, its position is stored with the
                // status; for example, position 42000 gives putItem(uri, 42000, PLAYING).
                // Otherwise the -1 sentinel selects the overload without a position.
                if (uri != null && episode.audioCache != null && episode.playlist != null) {
                    int position = episode.audioService != null ? episode.audioService
                            .getPosition() : -1;
                    if (position != -1)
                        episode.audioCache.putItem(uri, position,
                                CacheStatus.PLAYING);
                    else
                        episode.audioCache.putItem(uri, CacheStatus.PLAYING);
                }
                // The play intent carries the episode's track index and player type 2. That is the
                // same type AudioServiceReceiver requires before it treats state broadcasts as
                // belonging to this screen.
                playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
                        episode.currentTrack);
                playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
                        2);
                episode.startPlayerService(playIntent);
            } else {
                // Without autoplay, the same cache bookkeeping runs with DOWNLOADED status and no
                // service is started.
                episode.showStatus(CacheStatus.DOWNLOADED);
                if (uri != null && episode.audioCache != null && episode.playlist != null) {
                    int position = episode.audioService != null ? episode.audioService
                            .getPosition() : -1;
                    if (position != -1)
                        episode.audioCache.putItem(uri, position,
                                CacheStatus.DOWNLOADED);
                    else
                        episode.audioCache.putItem(uri, CacheStatus.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentUri())) {
                // The deleted status text appears at once, and a Podcast12018EpisodeStateTask
                // built from this receiver is posted to run 4500 ms later on the episode's
                // handler. Nothing is posted if the handler is null.
                episode.showStatusMessage(context
                        .getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new Podcast12018EpisodeStateTask(this),
                            4500L);
                }
                // The long toast uses the episode activity as its context, while the strings come
                // from the broadcast's context.
                Toast.makeText(episode,
                        context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentUri())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (uri != null && uri.length() > 0
                    && uri.equals(episode.getCurrentUri())) {
                String error = intent
                        .getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

                // A non-empty ERROR_MESSAGE is shown inside the error_message format string; a
                // missing or empty one falls back to the generic ERROR label.
                if (error != null && error.length() > 0) {
                    episode.showStatusMessage(context.getString(
                            R.string.error_message, error));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the file under FILE rather than FROM_URI, but it is compared
            // with the current URI in the same way.
            String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

            if (file != null && file.length() > 0
                    && file.equals(episode.getCurrentUri())) {
                String statusString = intent
                        .getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");

                if (statusString != null) {
                    // CacheStatus.valueOf throws IllegalArgumentException when the STATUS string
                    // is not an exact constant name, so the sender must use names such as
                    // "DOWNLOADING".
                    CacheStatus status = CacheStatus.valueOf(statusString);
                    episode.showStatus(status);

                    episode.updateDownloadMenu();
                }
            }
        }
    }
}
