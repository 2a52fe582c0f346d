/*
 * Turns audio cache service broadcasts into updates on the episode screen it was built with. A
 * LOADED broadcast counts only when its file name is the cache file that the episode saves in
 * onStop. Each other action counts only when its URI extra (FROM_URI, or FILE for STATUS_CHANGE)
 * is non-empty and equals the episode's current URL, so events about other episodes are dropped. A
 * finished or already-cached download hides the download bar, records a new status in the cache
 * service and may start playback through the episode's startAudioService. The receiver reads and
 * writes the episode's package-private fields directly: downloadProgress, audioCacheService,
 * audioService, playlist, currentTrack and handler.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12035_Episode$AudioCacheServiceReceiver
        extends
            BroadcastReceiver {
    /**
     * The activity whose views and fields are changed. The episode creates and registers this
     * receiver in onStart and unregisters it in onStop, so broadcasts arrive only while the
     * activity is between those calls.
     */
    final
    Podcast12035_Episode episode;

    public Podcast12035_Episode$AudioCacheServiceReceiver(
                final
                Podcast12035_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // LOADED is matched on a file name, not a track URI, so only loading the episode's own
        // cache file refreshes the menu items.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if (filename != null && filename.equals(
                    "Podcast12035_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".
                equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            // The length check matters because getCurrentUrl returns "" when no item is loaded.
            // Without it, an empty FROM_URI would match in that case.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".
                equals(action) ||
                "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                // The progress bar is looked up once and kept on the episode, the same field the
                // file downloader receiver fills in.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(
                            R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                // Now that the file is cached, updateMenuItems hides Download and Cancel and shows
                // Delete.
                episode.updateMenuItems();

                // When the extra is missing this defaults to false, so the download only updates
                // the status and does not start playback.
                boolean autoplay = intent.getBooleanExtra(
                        "com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);

                if (autoplay) {
                    // The PLAY intent is built here but sent only after the status and cache entry
                    // are updated, at the end of this branch.
                    final Intent newIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY",
                        null, episode.getApplicationContext(),
                            AudioService.class);

                    episode.showStatus(CacheStatus.PLAYING);

                    // The cache service's status is updated so that later calls to
                    // getCacheStatusOr and canDownload see PLAYING. A position of -1 means no
                    // audio service is bound, and then the two-argument putItem is used with no
                    // position.
                    if (fromUri != null && episode.audioCacheService != null &&
                            episode.playlist != null) {
                        int currentPosition = episode.audioService != null ?
                            episode.audioService.getPosition() : -1;

                        if (currentPosition != -1) {
                            episode.audioCacheService.putItem(fromUri,
                                    currentPosition, CacheStatus.PLAYING);
                        } else {
                            episode.audioCacheService.putItem(fromUri,
                                    CacheStatus.PLAYING);
                        }
                    }

                    newIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
                            episode.currentTrack);

                    // Player type 2 is the value AudioServiceReceiver requires before it applies a
                    // STATE_CHANGED broadcast to this screen. It is also the value onStart sends
                    // when binding.
                    newIntent.putExtra(
                            "com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                    // startAudioService starts the service and binds to it if not yet bound. If
                    // already bound, it refreshes the seek bar instead.
                    episode.startAudioService(newIntent);
                } else {
                    // Without autoplay, the status line and the cache entry both become
                    // DOWNLOADED, the same way the PLAYING path records its status.
                    episode.showStatus(CacheStatus.DOWNLOADED);

                    if (fromUri != null && episode.audioCacheService != null &&
                            episode.playlist != null) {
                        int currentPosition = episode.audioService != null ?
                            episode.audioService.getPosition() : -1;

                        if (currentPosition != -1) {
                            episode.audioCacheService.putItem(fromUri,
                                    currentPosition, CacheStatus.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putItem(fromUri,
                                    CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                episode.showStatusText(context.getString(R.string.
                        status_deleted));

                // After 4500 ms, a Podcast12035EpisodeReceiverTask built with this receiver is run
                // on the episode's main-thread handler. The deleted-file status text stays up
                // until then.
                if (episode.handler != null) {
                    episode.handler.postDelayed(
                            new Podcast12035EpisodeReceiverTask(
                                    this), 4500);
                }

                // The episode is used as the Toast context, so the message belongs to this
                // activity.
                Toast.makeText(episode, context.getString(
                        R.string.downloaded_file_deleted), Toast.
                                LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(
                    episode.getCurrentUrl())) {
                final String error = intent.getStringExtra(
                        "com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

                // If the error message is empty or missing, the status falls back to the generic
                // ERROR label.
                if (error != null && error.length() > 0) {
                    episode.showStatusText(context.getString(R.string.
                            error_message, error));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the track in the FILE extra instead of FROM_URI. It is
            // compared with the current URL in the same way.
            final String file = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");

            if (file != null && file.length() > 0 && file.equals(
                    episode.getCurrentUrl())) {
                final String extraString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");

                if (extraString != null) {
                    // The STATUS extra must be the exact name of a CacheStatus constant.
                    // Enum.valueOf throws IllegalArgumentException for any other string, and
                    // nothing here catches it.
                    final CacheStatus status = CacheStatus.valueOf(
                            extraString);

                    episode.showStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
