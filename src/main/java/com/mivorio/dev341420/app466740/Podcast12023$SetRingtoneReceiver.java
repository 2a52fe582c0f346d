/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop; onReceive only compares the action and
 * changes no state.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12023$SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * The activity the receiver was created for, set once in the constructor.
         */
        final Podcast12023 podcast;
        
        // Receiver for the SetRingtoneService.
        public Podcast12023$SetRingtoneReceiver(Podcast12023 podcast) {
                super();
                this.podcast = podcast;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!"com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
                        "com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action);
                }
        }
}
