/*
 * Keeps the activity's playback display in step with the audio service's broadcasts, but only
 * while the service holds this activity's playlist. State changes redraw the list rows. Position
 * changes move the seek bar and the elapsed-time label. Errors replace the track title with the
 * message.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast12040$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast12040 podcast;

    public Podcast12040$AudioServiceReceiver(Podcast12040 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isCurrentPlaylistPlaying does not test playback state, so a paused or stopped service
        // still passes as long as it holds the same playlist.
        if (this.podcast.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = ((BaseAdapter) this.podcast.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.podcast.progressSeekBar != null) {
                    // The same position value drives the seek bar and TimeFormatter.formatMillis;
                    // the seek bar reference is null after onStop, and then nothing is updated.
                    int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                    this.podcast.progressSeekBar.setProgress(position);
                    if (this.podcast.currentTimeText == null) {
                        this.podcast.currentTimeText = ((TextView) this.podcast.findViewById(R.id.time_current));
                    }
                    if (this.podcast.currentTimeText != null) {
                        this.podcast.currentTimeText.setText(TimeFormatter.formatMillis(position));
                    }
                }
            } else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.podcast.setStatusText(errorMessage);
                }
            }
        }
    }
}
