/*
 * Turns the audio cache service's broadcasts into changes on the owning Podcast12019 activity,
 * reading and writing that activity's fields directly. Status changes and the end of a cache load
 * redraw the list, and a cache load also starts a Podcast12019CacheSyncTask. A finished or already
 * cached download whose URI is in the current playlist starts playback when the broadcast asks for
 * autoplay. Deleting a track of this playlist, or any error message, is shown as a toast. The
 * activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12019$AudioCacheServiceReceiver extends BroadcastReceiver {
    
	/**
	 * The activity whose list, playlist and service fields every branch of onReceive reads or
	 * changes.
	 */
	final Podcast12019 activity;
    
    public Podcast12019$AudioCacheServiceReceiver (Podcast12019 act) {
    	super();
        activity = act;        
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Podcast12019 activity = this.activity;
        final String action = intent.getAction();

        // A status change only redraws the rows; the adapter reads each item's cache state when it
        // draws.
        if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ||
                   "com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)) {
            // A missing or empty URI ends the handling, so no playback can start without a source
            // URI.
            final String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // The index stays -1 when the activity has no playlist or when the URI is not in
                // it, so downloads for tracks of other lists are ignored.
                int index = -1;
                if (this.activity.playlist != null) {
                    index = this.activity.playlist.indexOfUri(fromUri);
                }
                if (index != -1) {
                    // AUTOPLAY defaults to false, so a plain download request (context menu group
                    // 12) only updates the cache, while group 11 sets it to true.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // Without a bound service the PLAY intent below is still sent, and
                        // bindAudioService then connects; that call does nothing if a bind is
                        // already done or pending.
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.refreshPlaylist();
                            this.activity.audioService.setActive(true);
                        }
                        // The track index here is the playlist index found from the URI, not a
                        // list position.
                        Intent autoplayIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.activity, AudioService.class);
                        autoplayIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
                        autoplayIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                        this.activity.startService(autoplayIntent);
                        this.activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
            String deletedUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            // The toast appears only when the deleted URI belongs to this activity's playlist.
            if (deletedUri != null && deletedUri.length() > 0) {
                if (this.activity.playlist != null) {
                    int deletedIndex = this.activity.playlist.indexOfUri(deletedUri);
                    if (deletedIndex != -1) {
                        Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            // Only a load of the cache file named Podcast12019_cache.dat counts; loads of other
            // files are ignored.
            if (filename != null && filename.equals("Podcast12019_cache.dat")) {
                // Replaces activity.cacheLoadTask, the field that onStop cancels, just as
                // startCacheSync does.
                this.activity.cacheLoadTask = new Podcast12019CacheSyncTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute(new Void[0]);
                }
                
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
            // A missing or empty message shows nothing.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
            }               
        }
	}
}
