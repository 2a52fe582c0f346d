/*
 * Turns broadcasts from the audio cache into updates on the episode screen it was built with. The
 * branches for a loaded cache file and for a status change read a file-name extra; every other
 * branch reads FROM_URI. Each branch then drops events that are not about this screen, either by
 * the file name or by comparing the URI with the screen's current track. Matching events refresh
 * the status line, the download bar and the options menu through the screen's helpers. A finished
 * or already-cached download may also start playback by sending a play intent to the audio service
 * and recording the new state and position in the cache.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12019_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields every branch reads and writes; it is set once at
     * construction.
     */
    final Podcast12019_Episode episode;

    public Podcast12019_Episode$AudioCacheServiceReceiver(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 unless a bound audio service reports a position; -1 selects the putItem
        // overload that stores a state without a position.
        int position = -1;
        String action = intent.getAction();
        // Only the cache file that onStop saves under this exact name leads to a menu refresh;
        // loads of any other file name are ignored.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            // A missing FILENAME extra gives null and is ignored like any other name.
            if ((filename != null) && (filename.equals("Podcast12019_cache.dat"))) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            // An empty URI is rejected before the comparison, which matters because getCurrentUri
            // returns "" when no track is loaded and would otherwise match an empty extra.
            if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(episode.getCurrentUri())))
                episode.updateMenuItems();
        } else if (("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
            // A fresh download and an item that was already cached take the same path: hide the
            // bar, refresh the menu, then either start playback or just mark the item downloaded.
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(episode.getCurrentUri()))) {
                // The bar is looked up lazily and kept in the screen's field; if the layout has no
                // such view the field stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without it only marks the item
                // DOWNLOADED and starts nothing.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                if (autoPlay) {
                    // The play intent names the service class explicitly, and the application
                    // context outlives the screen.
                    Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);

                    // The cache entry is written only when both the cache service and a playlist
                    // are attached; without them playback still starts but no state is stored.
                    if ((from_uri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                        if (episode.audioService != null) {
                            // With a bound service its current position is stored with PLAYING,
                            // e.g. 83000 ms; with no service the position-less overload is used.
                            position = episode.audioService.getPosition();
                        } else {
                            position = -1;
                        }
                        if (position != -1) {
                            episode.audioCache.putItem(from_uri, position, CacheStatus.PLAYING);
                        } else {
                            episode.audioCache.putItem(from_uri, CacheStatus.PLAYING);
                        }
                    }
                    audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.currentTrack);
                    // PLAYER_TYPE 2 is the value the audio receiver requires before it applies
                    // state changes, so playback started here is followed by this screen.
                    audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                    // startAudioService starts the service and also binds it when the screen is
                    // not bound yet.
                    episode.startAudioService(audioIntent);
                } else {
                    episode.showStatus(CacheStatus.DOWNLOADED);

                    // Same bookkeeping as the autoplay branch, storing DOWNLOADED instead of
                    // PLAYING.
                    if ((from_uri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        } else {
                            position = -1;
                        }

                        if (position != -1) {
                            episode.audioCache.putItem(from_uri, position, CacheStatus.DOWNLOADED);
                        } else {
                            episode.audioCache.putItem(from_uri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(episode.getCurrentUri()))) {
                // The deleted message is shown at once; the runnable posted below fires 4500 ms
                // later on the screen's handler.
                episode.showStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // The runnable is given this receiver, not the screen.
                    episode.handler.postDelayed(new CacheReceiverUpdater(this), 4500L);
                }

                // The long toast adds a second notice besides the status line.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(episode.getCurrentUri()))) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if ((from_uri != null) && (from_uri.length() > 0) &&  (from_uri.equals(episode.getCurrentUri()))) {
                String error = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                // A non-empty message is inserted into the error_message format string; a missing
                // or empty one falls back to the ERROR label.
                if ((error != null) && (error.length() > 0))
                    episode.showStatusText(context.getString(R.string.error_message, error));
                else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This branch reads the FILE extra instead of FROM_URI for the item's URI, but applies
            // the same non-empty match against the current track.
            String from_uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
            if ((from_uri != null) && (from_uri.length() > 0) &&
                    (from_uri.equals(episode.getCurrentUri()))) {
                String statusName = intent
                        .getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
                if (statusName != null) {
                    // statusName must be the exact name of a CacheStatus constant; valueOf throws
                    // IllegalArgumentException for any other string.
                    CacheStatus status = CacheStatus.valueOf(statusName);
                    episode.showStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
