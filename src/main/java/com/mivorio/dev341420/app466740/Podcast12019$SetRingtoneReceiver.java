/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity
 * given to its constructor; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12019$SetRingtoneReceiver extends BroadcastReceiver {
    
	final Podcast12019 activity;
    
    public Podcast12019$SetRingtoneReceiver (Podcast12019 act) {
    	super();
        activity = act;        
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Podcast12019 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
