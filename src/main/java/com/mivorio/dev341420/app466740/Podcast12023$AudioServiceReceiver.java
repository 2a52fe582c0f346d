/*
 * Relays playback broadcasts from the audio service to the list activity, but only while the
 * service plays the activity's own playlist, so events about another list leave this screen alone.
 * State changes redraw the list rows, position changes move the progress bar and time text, and
 * errors replace the status text; the other registered actions change nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast12023$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * The activity whose adapter, progress bar and status views are updated; it is set once in
         * the constructor.
         */
        final Podcast12023 podcast;

        public Podcast12023$AudioServiceReceiver(Podcast12023 podcast) {
                super();
                this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // isPlayingPlaylist is false while the service is unbound or the activity has no
                // playlist, so every broadcast is ignored in those cases.
                boolean allow = podcast.isPlayingPlaylist();
                if (allow) {
                        if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
                                String state = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                                int sourceType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);

                                // Notify list adapter that now-playing status has changed
                                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        } else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
                                // The activity clears progressBar in onStop, so a position update
                                // arriving after that is skipped; otherwise the same value goes
                                // unchanged to the bar and to formatTime for the time text.
                                if (podcast.progressBar != null) {
                                        int value = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                                        podcast.progressBar.setProgress(value);
                                        Podcast12023.setCurrentTimeText(podcast, Podcast12023.formatTime(value));
                                }
                       } else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                // Nothing to do
                       } else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
                                // Nothing to do
                       } else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
                               String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                                // A null message leaves the status text as it was, while an empty
                                // one clears it.
                                if (errorMessage != null) {
                                        Podcast12023.updateStatusText(podcast, errorMessage);
                                }
                       }
                }
        }
}
