/*
 * Applies the audio service's playback broadcasts to the owning activity's list, progress bar and
 * title. It acts only while isCurrentPlaylistPlaying holds, so broadcasts about a playlist other
 * than the one on screen leave the screen untouched.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast12019$AudioServiceReceiver extends BroadcastReceiver {
    
	final Podcast12019 activity;
    
    public Podcast12019$AudioServiceReceiver (Podcast12019 act) {
    	super();
        activity = act;        
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Podcast12019 activity = this.activity;
		String action = intent.getAction();

        // Checked once for every action, so when the service has no playlist or holds a different
        // one, the broadcast is dropped.
        if (this.activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);

                // A state change only redraws the rows, which show each track's playback state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
                // progressBar is null after onStop, so position updates are skipped until it is
                // set again; SEEK_POSITION defaults to 0.
                if (this.activity.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                    this.activity.progressBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if (error != null) {
                    // The error text replaces the track title, and setTrackTitle also stores it in
                    // statusText, so it is saved and restored with the instance state.
                    this.activity.setTrackTitle(error);
                }
            }
        }
	}
}
