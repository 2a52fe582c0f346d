/*
 * Turns broadcasts from the audio cache service into list redraws, toasts and playback for the
 * owning Podcast12040 activity, which registers this receiver in onStart and unregisters it in
 * onStop. Each intent is routed by its action. A status change redraws the rows. A finished or
 * already-cached download can start playing that track. A deletion or an error shows a toast. A
 * loaded cache file starts a new playlist load task. The receiver reads and writes the activity's
 * package-visible fields directly.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12040$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast12040 podcast;

    public Podcast12040$AudioCacheServiceReceiver(Podcast12040 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // STATUS_CHANGE only needs the rows redrawn; the adapter is null until refreshListAdapter
        // first runs, so nothing is redrawn before then.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = ((BaseAdapter) this.podcast.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // DOWNLOADED and ALREADY_IN_CACHE skip this block and fall through to the autoplay
            // code below; every other action returns before reaching it.
            if (!"com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
                    String url = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
                    // The toast appears only when the deleted URI belongs to this activity's
                    // playlist.
                    if (url != null && url.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(url) != -1) {
                        Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
                        String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
                        // Only a LOADED broadcast for this podcast's cache file starts a new load
                        // task; the new task replaces the field, so onStop cancels this newest
                        // one.
                        if (filename != null && filename.equals("Podcast12040_cache.dat")) {
                            this.podcast.playlistLoadTask = new PlaylistLoadTask(this.podcast);
                            if (this.podcast.playlistLoadTask != null) {
                                this.podcast.playlistLoadTask.execute(new Void[0]);
                            }
                            BaseAdapter baseAdapter = ((BaseAdapter) this.podcast.getListAdapter());
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                    if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
                        return;
                    }
                    if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
                        String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            }

            // Example: a "download and play" request sends AUTOPLAY true; if its URI sits at index
            // 3 of the playlist, the service gets the playlist and a PLAY intent for track 3 is
            // started. A URI not in the playlist, or AUTOPLAY false, starts nothing.
            String url = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                int trackIndex = -1;
                if (this.podcast.playlist != null) {
                    trackIndex = this.podcast.playlist.indexOfUri(url);
                }
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false)) {
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.refreshPlaylist();
                        this.podcast.audioService.setActive(true);
                    }
                    // The play intent is started even when the service is not bound yet;
                    // bindAudioService then binds only if no bind is done or pending.
                    Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.podcast, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(playIntent);
                    this.podcast.bindAudioService();
                }
            }
        }
    }
}
