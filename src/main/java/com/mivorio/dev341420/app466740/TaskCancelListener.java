/*
 * Cancels a pending track info load when its dialog is cancelled, clearing the pending item and
 * task and removing dialog 3; without a pending task it does nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
  final Podcast12040 podcast;

  TaskCancelListener( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void onCancel( DialogInterface _dialog )
  {
    if ( podcast.trackInfoTask != null )
    {
      podcast.trackInfoTask.cancel( true );
      podcast.trackInfoItem = null;
      podcast.trackInfoTask = null;
      podcast.removeDialog( 3 );
    }
  }
}
