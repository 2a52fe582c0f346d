/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast12037
 * activity. Both actions are matched but lead to no action, and other actions are ignored. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12037$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast12037 activity;

	public Podcast12037$SetRingtoneReceiver(final Podcast12037 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context contex, final Intent intent) {

		final String intentAction = intent.getAction();
	    if("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
	    } else if("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(intentAction)) {
	    }
	}
}
