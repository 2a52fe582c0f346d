/*
 * Handles broadcasts from the audio cache service for the Podcast12018 activity that created it,
 * reading and changing that activity's fields directly. Status changes and a reloaded cache file
 * only redraw the list. A finished or already cached download starts that track when the broadcast
 * asks for autoplay. A deletion of a playlist track, or an error message, is shown to the user as
 * a long toast. The activity registers this receiver in onStart and unregisters it in onStop, so
 * it acts only while the activity is started.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12018$AudioCacheServiceReceiver extends BroadcastReceiver {
    public Podcast12018$AudioCacheServiceReceiver(Podcast12018 owner) {
        super();
        activity = owner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A status change only needs the visible rows redrawn; no playlist or service state is
        // touched on this path.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Notify adapter
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Both the downloaded and the already-in-cache broadcasts carry the source uri; a
            // missing or empty uri ends handling here.
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                int localTrack = -1;
                if (activity.playlist != null) {
                    // The track is found by uri in the activity's own playlist, so a download for
                    // a uri that is not in it gives -1 and is ignored.
                    localTrack = activity.playlist.indexOfUri(uri);
                }
                if (localTrack != -1) {
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    // AUTOPLAY defaults to false, so a plain download only finishes quietly; the
                    // download-and-play fallback intent in the activity sets it to true.
                    if (autoplay) {
                        // When the player is already bound it is given the activity's playlist
                        // first, so the track index sent in the play intent points into that same
                        // playlist.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                            activity.audioService.setActive(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", localTrack);
                        // Player type 2 is the same value the activity sends from bindAudioService
                        // and from the play button.
                        playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        // bindAudioService does nothing when a binding already exists or is
                        // pending.
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
            // Notify the user if the downloaded file is on the playlist
            String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                int trackIndex = -1;
                if (activity.playlist != null) {
                    // Only deletions of tracks in the current playlist are reported; others pass
                    // silently.
                    trackIndex = activity.playlist.indexOfUri(uri);
                }
                if (trackIndex != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
            // Trigger a refresh on any views
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            // Only a reload of the cache data file named here restarts the cache check pass and
            // redraws the rows; other loaded files are ignored.
            if (filename != null && filename.equals("Podcast12018_cache.dat")) {
                activity.startCacheLoad();
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (error != null && error.length() > 0) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The owning activity; every handled action works through its fields and methods.
     */
    final Podcast12018 activity;
}
