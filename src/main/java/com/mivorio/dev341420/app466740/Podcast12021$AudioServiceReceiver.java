/*
 * Forwards playback broadcasts from the audio service into the podcast list activity's views.
 * Every action is ignored unless isCurrentPlaylistPlaying reports that the service holds this
 * activity's playlist, so events about another playlist never touch this list. A state change
 * redraws the list, a position change moves the seek bar and time label, and an error replaces the
 * track title text; the other two actions do nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio service broadcasts for the podcast list.
 */
public class Podcast12021$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The owning activity, fixed at construction; the seek bar, list adapter and title setters
     * used below all belong to it.
     */
    final Podcast12021 activity;
    
    public Podcast12021$AudioServiceReceiver(Podcast12021 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Handle broadcast intents from the audio service.
     */
    @Override
    public void onReceive(Context context,
                          Intent intent)
    {
        String action = intent.getAction();

        // The check is false while either audioService or playlist is null, so broadcasts that
        // arrive before the service connects are dropped.
        if (this.activity.isCurrentPlaylistPlaying())
        {
            if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action))
            {
                @SuppressWarnings("unused")
                String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                @SuppressWarnings("unused")
                int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action))
            {
                // The activity's onStop clears seekBar to null. While it is null the whole
                // position update is skipped, including the time text.
                if (this.activity.seekBar != null)
                {
                    // SEEK_POSITION defaults to 0. The same value sets the seek bar progress and,
                    // through TimeFormatter.formatMillis, the time label, so both views show one
                    // position in milliseconds.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                    
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Do nothing.
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action))
            {
                // Do nothing.
            }
            else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                
                if (error != null)
                {
                    // setTrackTitle also stores the text in the activity's statusText, which is
                    // saved in the instance state and shown again after the activity is recreated.
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
