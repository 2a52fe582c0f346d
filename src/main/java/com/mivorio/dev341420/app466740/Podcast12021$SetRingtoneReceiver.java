package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles ringtone service broadcasts for the podcast list.
 */
public class Podcast12021$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Receives SetRingtoneService's success and error broadcasts; both are accepted without
     * changing the screen.
     */
    final Podcast12021 activity;
    
    public Podcast12021$SetRingtoneReceiver(Podcast12021 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Handle broadcast intents for this activity.
     */
    @Override
    public void onReceive(Context context,
                          Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Do nothing.
        }
        else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action))
        {
            // Do nothing.
        }
    }
}
