/*
 * Mirrors AudioService broadcasts onto the Podcast12039 screen while that service holds the
 * activity's own playlist. A state change redraws the list, a position change moves the seek bar
 * and the elapsed-time label, and an error replaces the status text. Any broadcast that arrives
 * while the service holds another playlist is dropped before its action is examined.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class AudioServiceReceiver extends BroadcastReceiver
	{
		final Podcast12039 activity;
		
		public AudioServiceReceiver(Podcast12039 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (!activity.isCurrentPlaylistPlaying())
				return;
			
			if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action))
			{
				String state = 
						intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
				int playerType = 
						intent.getIntExtra(
								"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 
								0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action))
			{
				// The activity's onStop sets progressBar to null, so position updates are skipped
				// until it is set again.
				if (activity.progressBar != null)
				{
					int position = 
						intent.getIntExtra(
								"com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 
								0);
					// The same value feeds the bar and formatTime, whose parameter is in
					// milliseconds; a missing extra gives 0.
					activity.progressBar.setProgress(position);
					activity.setCurrentTime(Podcast12039.formatTime(position));
				}
			}
			else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action))
			{
				String errorMessage =
					intent.getStringExtra(
							"com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setStatusText(errorMessage);
			}
		}
	}
