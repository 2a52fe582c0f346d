/*
 * Broadcast receiver that onStart registers for SetRingtoneService's RINGTONE_SET and ERROR
 * actions and onStop unregisters; like the other receivers, it keeps a reference to the owning
 * activity and reads each intent's action.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12040$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast12040 podcast;

    public Podcast12040$SetRingtoneReceiver(Podcast12040 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action);
        }
    }
}
