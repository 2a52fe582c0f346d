/*
 * Relays audio-service broadcasts to the Podcast12037 activity, but only while
 * isCurrentTrackPlaying reports that the service holds the same playlist as the activity;
 * otherwise every event is dropped. A state change redraws the list, a position change moves the
 * seek bar and the elapsed-time label, and an error puts its message in the track title view. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast12037$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast12037 activity;

	public Podcast12037$AudioServiceReceiver(final Podcast12037 activity) {
		this.activity = activity;
	}

    @Override
	public void onReceive(final Context context, final Intent intent) {
    	final String eventAction = intent.getAction();
		// The gate keeps events about another playlist from moving this screen's seek bar or
		// replacing its title.
		if(activity.isCurrentTrackPlaying()) {
			if("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(eventAction)) {
				
				final String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
					
				// Rebuild the podcast list to reflect the new state
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(eventAction)) {

	    		// seekBar is cleared in onStop, so position updates that arrive after that are
	    		// skipped; the same millisecond value drives both the bar and the formatted label.
	    		if(activity.seekBar != null) {
					final int seekPosition =
						intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
	    		}
			} else if("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(eventAction)) {

		
			} else if("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(eventAction)) {

		
			} else if("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(eventAction)) {
				// A null message leaves the title unchanged, while an empty one clears it.
				final String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if(message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
