/*
 * Turns broadcasts from the audio cache service into updates on the list activity it was built
 * with. onReceive dispatches on the intent action. Status changes and a finished load of the cache
 * data file redraw the list through its adapter. A finished or already cached download may start
 * playback of that track, and the deletion of a listed file or an error message is shown as a
 * toast. All the state it touches belongs to the activity: its playlist, its audio service and its
 * list adapter, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12023$AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * The activity whose playlist, audio service and list adapter every branch reads; it is
         * set once in the constructor and never replaced.
         */
        final Podcast12023 podcast;
        
        // Reacts to intents sent from the cache service. Handles download completion.
        public Podcast12023$AudioCacheServiceReceiver(Podcast12023 podcast) {
                super();
                this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                // Each branch compares this action by exact string with one of the actions the
                // activity's onStart puts in this receiver's filter, so an action missing from
                // that filter never reaches here.
                String action = intent.getAction();
                if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                        // The adapter is null until the activity first fills its list view; once
                        // it exists, notifying it makes the rows redraw with the new cache status.
                        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                        if (adapter != null) {
                                adapter.notifyDataSetChanged();
                        }
                } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                                "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                        // The source URI is the only link between the broadcast and a playlist
                        // row; a null or empty extra makes the whole broadcast a no-op.
                        String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0) {
                                int index = -1;
                                if (podcast.playlist != null) {
                                        // An index of -1, which is also kept when the activity has
                                        // no playlist, means the URI was not matched and blocks
                                        // autoplay below.
                                        index = podcast.playlist.indexOfUri(fromUri);
                                }
                                
                                // If this was a download and play, we can start playing it now
                                boolean autoplay = false;
                                if (index != -1) {
                                        // AUTOPLAY is read only for URIs matched in this playlist,
                                        // so a download requested with autoplay for a track that
                                        // is not listed here is never played from this screen.
                                        autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                }
                                
                                if (autoplay) {
                                        // If the service is already connected, it is first given
                                        // this playlist and refreshed, so TRACK_INDEX in the play
                                        // intent indexes into the same list the receiver searched;
                                        // setActive gets isAutoStartEnabled, which returns true.
                                        if (podcast.audioService != null) {
                                                podcast.audioService.setPlaylist(podcast.playlist);
                                                podcast.audioService.refreshPlaylist();
                                                podcast.audioService.setActive(Podcast12023.isAutoStartEnabled());
                                        }
                                        // The play request goes through startService with the
                                        // matched index and player type 2, the same type
                                        // bindAudioService sends, so it works even before the
                                        // service is bound.
                                        Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
                                                        podcast, AudioService.class);
                                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
                                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                                        podcast.startService(serviceIntent);
                                        // Binding afterwards lets the activity get the service
                                        // interface if it was not connected yet; bindAudioService
                                        // does nothing while a bind is bound or pending.
                                        podcast.bindAudioService();
                                }
                        }
                        
                } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
                        String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0) {
                                int index = -1;
                                if (podcast.playlist != null) {
                                        index = podcast.playlist.indexOfUri(fromUri);
                                }
                                if (index != -1) {
                                        // The toast appears only when the deleted file belongs to
                                        // a track in this playlist; deletions of other URIs are
                                        // ignored.
                                        String message = podcast.getString(R.string.downloaded_file_deleted);
                                        Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
                                }
                        }
                        
                } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
                        String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
                        // Only the load of the file with exactly this name starts the cache load
                        // task; a null file name or any other file is ignored.
                        if (fileName != null && fileName.equals("Podcast12023_cache.dat")) {
                                // startCacheLoadTask stores a new task in the activity before
                                // executing it, and the activity's onStop cancels whichever task
                                // that field holds.
                                Podcast12023.startCacheLoadTask(podcast);
                                
                                // Notify the adapter that the cache load completed
                                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        }

                } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
                        // Nothing to do
                        
                } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                        // Errors with a null or empty message are dropped without any feedback to
                        // the user.
                        if (errorMessage != null && errorMessage.length() > 0) {
                                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
                        }
                }
        }
}
