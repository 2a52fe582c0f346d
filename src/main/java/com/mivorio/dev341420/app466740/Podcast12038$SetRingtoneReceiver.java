/*
 * Receives the two result broadcasts of the ring tone service for the activity; both recognised
 * actions are accepted without any change to the screen.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12038$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast12038 activity;

    public Podcast12038$SetRingtoneReceiver(Podcast12038 activity) {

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
