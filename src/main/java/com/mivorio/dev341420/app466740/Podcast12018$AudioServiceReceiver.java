/*
 * Mirrors the player service's broadcasts into the owning activity's views, but only while that
 * activity shows the playlist the service is playing; broadcasts about any other playlist are
 * dropped by the first check. State changes redraw the list rows, position updates move the seek
 * bar and the elapsed-time label, and an error message replaces the track title. It is registered
 * in onStart and unregistered in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast12018$AudioServiceReceiver extends BroadcastReceiver {
    public Podcast12018$AudioServiceReceiver(Podcast12018 owner) {
        super();
        activity = owner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isCurrentTrackPlaying compares playlists only, and is false whenever either the service
        // or the activity's playlist is null.
        if (activity.isCurrentTrackPlaying()) {
            if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears the seek bar reference; while it is null the whole position update
                // is skipped, time label included.
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0, which moves the bar to the start.
                    int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    String timeText = TimeFormatter.formatMillis(position);
                    // The label is looked up on first use and kept on the activity for later
                    // updates.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(timeText);
                    }
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    // setTrackTitle also stores the text as the status text, so
                    // onSaveInstanceState keeps it across recreation.
                    activity.setTrackTitle(statusText);
                }
            }
        }
    }


    final Podcast12018 activity;
}
