/*
 * Closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class Podcast12040UnableToGetInfoRunnable implements Runnable
{
  final Podcast12040 podcast;

  Podcast12040UnableToGetInfoRunnable( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void run()
  {
    podcast.removeDialog( 3 );
    Toast toast = Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
    toast.show();
  }
}
