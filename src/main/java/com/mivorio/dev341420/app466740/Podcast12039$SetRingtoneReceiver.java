/*
 * Matches the two SetRingtoneService result actions, RINGTONE_SET and ERROR, that requests from
 * setAsSound lead to. Both branches are empty, so receiving either one leaves the activity
 * unchanged.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Podcast12039 activity;
		
		public SetRingtoneReceiver(Podcast12039 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
