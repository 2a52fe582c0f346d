/*
 * Mirrors audio service broadcasts into the activity's playback display, but only while the
 * service plays the activity's own playlist. State changes redraw the list, position updates move
 * the seek bar and the elapsed-time label, and errors replace the track title text. The activity
 * registers it in onStart and removes it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast12035$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast12035 activity;
  public Podcast12035$AudioServiceReceiver(final Podcast12035 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Broadcasts about some other playlist, or arriving while the service or playlist is null, are
    // dropped as a whole.
    if ( activity.isPlayingThisList() ) {
      if ( "com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action) ) {
        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
        intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
        BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
        if ( listAdapter != null ) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ( "com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action) ) {
        // onStop sets seekBar to null, so position updates after that change nothing.
        if ( activity.seekBar != null ) {
          int positionMS = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
          // The position in milliseconds goes to the seek bar unchanged, and TimeFormatter turns
          // the same value into the label text.
          activity.seekBar.setProgress(positionMS);
          String text = TimeFormatter.formatMillis(positionMS);
          // The label view is looked up once and cached on the activity, as setCurrentTime does
          // too.
          if ( activity.currentTimeText == null ) {
            activity.currentTimeText = (TextView)activity.findViewById(R.id.time_current);
          }
          if ( activity.currentTimeText != null ) {
            activity.currentTimeText.setText(text);
          }
        }
      } else if ( "com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
      } else if ( "com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action) ) {
      } else if ( "com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action) ) {
        String msg = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
        if ( msg != null ) {
          // setTrackTitle also stores the text in statusText, so the error text survives
          // onSaveInstanceState and is shown again in onCreate.
          activity.setTrackTitle(msg);
        }
      }
    }
  }
}
