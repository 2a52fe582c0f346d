/*
 * Mirrors audio-service broadcasts onto the list screen, but only while the service holds this
 * screen's playlist. State changes redraw the list, position updates move the seek bar and time
 * label, and errors replace the track title with the message.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast12022$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast12022 activity;
	
	public Podcast12022$AudioServiceReceiver(Podcast12022 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is dropped while the service is unbound or holds another playlist.
		if (this.activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
				intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
				final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
			    // onStop clears the seek bar, so positions arriving while it is null are dropped.
			    // The one value feeds both the bar's progress and, through
			    // TimeFormatter.formatMillis, the time label.
			    if (this.activity.progressSeekBar != null) {
			        int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
			        this.activity.progressSeekBar.setProgress(position);
			        Podcast12022.setCurrentTime(this.activity, TimeFormatter.formatMillis(position));
			    }
			} else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
			    final String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
			}
		}
	}
}
