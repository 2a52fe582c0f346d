/*
 * Receives audio-cache broadcasts for the Podcast12037 activity it was built with and turns each
 * action into a UI or playback step. A status change, or a finished load of this screen's cache
 * data file, redraws the list. A finished or already-cached download starts playback only when its
 * AUTOPLAY extra is set and its URI is in the current playlist. Deleting a file from a playlist
 * track shows a toast, and an error with a non-empty message shows that message. The activity
 * registers it in onStart and unregisters it in onStop, so it reacts only while the activity is
 * started.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12037$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, adapter and services every branch reads; it is set once at
	 * construction.
	 */
	final Podcast12037 activity;

	public Podcast12037$AudioCacheServiceReceiver(final Podcast12037 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context contex, final Intent intent) {

		final String intentAction = intent.getAction();
	    if("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			// The list adapter is null until the activity calls setListAdapter, hence the check;
			// redrawing lets each row pick up the new cache state.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
	    } else if(
	    	"com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
	    	"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
	    	final String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
	    	if(uri != null && uri.length() > 0) {
	    		// -1 stands for no match, so a null playlist and a URI that indexOfUri does not
	    		// find both leave playback alone.
	    		int trackIndex = -1;
	    		if(activity.playlist != null) {
	    			trackIndex = activity.playlist.indexOfUri(uri);
	    		}
	    		if(trackIndex != -1) {
	    			final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
	    			if(autoPlay) {
	    				if(activity.audioService != null) {
	    					// The service gets the activity's playlist before the PLAY intent, so
	    					// TRACK_INDEX refers to an entry in that same playlist.
	    					activity.audioService.setPlaylist(activity.playlist);
	    					activity.audioService.refreshPlaylist();
	    					activity.audioService.setActive(true);
	    				}
	    				// Sent even if the service is not bound yet, because startService creates
	    				// it; startAudioService then binds only when no bind is done or pending.
	    				final Intent serviceIntent = new Intent(
	    			    	"com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity, AudioService.class);
	    				serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
	    	            serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
	    				activity.startService(serviceIntent);
	    				activity.startAudioService();
	    			}			    			
	    		}
	    	}
	    } else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(intentAction)) {
	    	final String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
	    	if(uri != null && uri.length() > 0) {
	    		if(activity.playlist != null) {
	    			if(activity.playlist.indexOfUri(uri) != -1) {
	    				// Only deletions of files that belong to this playlist are reported; other
	    				// URIs are ignored.
	    				Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	}
	    } else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(intentAction)) {
			final String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
			// Loads of other cache files are ignored; for this screen's file the cache check task
			// is restarted before the rows are redrawn.
			if(filename != null && filename.equals("Podcast12037_cache.dat")) {
				activity.startCacheCheckTask();
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
	    	
	    } else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
	    } else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(intentAction)) {
	    	// An absent or empty message produces no toast.
	    	final String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
	    	if(message != null && message.length() > 0) {
		    	Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	    	}
	    }
	}
}
