/*
 * Turns the audio service's playback broadcasts into screen updates, but only while the service
 * holds the same playlist as the activity. State changes redraw the list rows. Position changes
 * move the seek bar and the elapsed time text. Errors replace the track title text. Any broadcast
 * that arrives while another playlist is playing is dropped.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast12038$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast12038 activity;

    public Podcast12038$AudioServiceReceiver(Podcast12038 activity)
    {
        this.activity = activity;
    }

    /*
     * On receiving a broadcast from the audio service update the UI.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlaylistPlaying tests playlist identity, not whether audio is running, so a paused
        // service holding this playlist still passes and another screen's playback is ignored.
        if (activity.isPlaylistPlaying())
        {
            if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");

                int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);

                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

                if (null != listAdapter)
                {
                    // Redrawing every row lets the adapter update the play state markers of both
                    // the old and the new current track.
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar is cleared in the activity's onStop, so a late position broadcast
                // finds it null and is skipped.
                if (null != activity.seekBar)
                {
                    // The position is in milliseconds and defaults to 0 when the extra is missing;
                    // the same value sets the bar and, after formatting, the time label.
                    int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);

                    String positionText = TimeFormatter.formatMillis(position);
                    activity.setCurrentTime(positionText);
                }
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action))
            {
                String notificationText = null;
                if (null != (notificationText = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE")))
                {
                    // setTrackTitle also stores the text in statusText, so the error message
                    // survives a configuration change through the saved instance state.
                    activity.setTrackTitle(notificationText);
                }
            }
        }
    }
}
