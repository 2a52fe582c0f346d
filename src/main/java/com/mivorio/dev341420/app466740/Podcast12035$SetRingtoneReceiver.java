/*
 * Receives the ringtone service's result broadcasts while the activity is started; the success and
 * error actions are both matched and both leave the activity unchanged.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast12035$SetRingtoneReceiver extends BroadcastReceiver {
  final Podcast12035 activity;
  
  public Podcast12035$SetRingtoneReceiver(final Podcast12035 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ( "com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action) ) {
    } else if ( "com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action) ) {
    }
  }

}
