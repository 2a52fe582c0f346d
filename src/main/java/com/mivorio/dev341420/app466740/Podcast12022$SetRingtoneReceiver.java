/*
 * Receiver the list screen registers for the ringtone service's RINGTONE_SET and ERROR broadcasts,
 * built around a reference to that screen.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12022$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Screen this receiver was created for; set once in the constructor.
	 */
	final Podcast12022 activity;
	
	public Podcast12022$SetRingtoneReceiver(Podcast12022 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
