/*
 * Blinks the podcast screen's current time text, using serviceStartPending as the blink phase:
 * each run shows or hides the text, then flips the flag.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable
{
  final Podcast12040 podcast;

  IndicatorBlinkRunnable( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void run()
  {
    if ( podcast.currentTimeText != null )
    {
      if ( podcast.serviceStartPending )
        podcast.currentTimeText.setVisibility( View.VISIBLE );
      else
        podcast.currentTimeText.setVisibility( View.INVISIBLE );
      podcast.serviceStartPending = !podcast.serviceStartPending;
    }
  }
}
