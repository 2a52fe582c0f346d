/*
 * Receives the ringtone service's success and error broadcasts for the owning activity between
 * onStart and onStop; both actions are matched and neither one changes any state.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12018$SetRingtoneReceiver extends BroadcastReceiver {
    public Podcast12018$SetRingtoneReceiver(Podcast12018 owner) {
        super();
        activity = owner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }


    final Podcast12018 activity;
}
