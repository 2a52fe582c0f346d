/*
 * Turns cache-service broadcasts into list-screen updates. Status changes, and a reload of the
 * screen's own cache file, redraw the list. A finished or already cached download of a track in
 * this playlist may start its playback, a deletion of such a track shows a toast, and error
 * broadcasts show their message. The receiver reads and writes the activity's package-visible
 * fields directly, so it acts on whatever playlist and service the activity holds when the
 * broadcast arrives.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12022$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Screen whose list, playlist and audio service each broadcast acts on; set once in the
	 * constructor.
	 */
	final Podcast12022 activity;
	
	public Podcast12022$AudioCacheServiceReceiver(Podcast12022 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until updateListAdapter first installs one, so earlier
			// broadcasts only skip the redraw.
			final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
		    final String rawUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (rawUri != null && rawUri.length() > 0) {
                // A position of -1 means the uri is not in this screen's playlist, or no playlist
                // is loaded yet. Autoplay then stays false, so downloads of tracks outside this
                // playlist never start playback here.
                int position = -1;
                if (this.activity.playlist != null) {
                    position = this.activity.playlist.indexOfUri(rawUri);
                }
                boolean autoPlay = false;
                if (position != -1) {
                    autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                }
                if (autoPlay) {
                    // The service gets this playlist before the PLAY intent is sent, and that
                    // intent's TRACK_INDEX is the position found in the same playlist. When no
                    // service object is held yet, only the intent goes out.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refreshPlaylist();
                        this.activity.audioService.setActive(true);
                    }
                    final Intent playCachedIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.activity, AudioService.class);
                    playCachedIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
                    playCachedIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    this.activity.startService(playCachedIntent);
                    // Binds the service only if this screen holds no binding and none is pending;
                    // otherwise it does nothing.
                    this.activity.startAudioService();
                }
            }
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
			final String rawUri2 = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if (rawUri2 != null && rawUri2.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(rawUri2) != -1) {
                Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
		    final String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            // Only a LOADED broadcast naming this screen's own cache file restarts the cache check
            // and redraws; LOADED broadcasts for other files are ignored.
            if (filename != null && filename.equals("Podcast12022_cache.dat")) {
                Podcast12022.startCacheLoad(this.activity);
                final BaseAdapter adapter2 = (BaseAdapter) this.activity.getListAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
		} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
