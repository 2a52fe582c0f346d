/*
 * Blinks the episode's current time view: each run sets it visible or invisible from
 * cacheServiceFlag, then flips the flag.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable
{
  final Podcast12039_Episode episode;

  EpisodeBlinkRunnable3( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void run()
  {
    // Nothing happens, and the flag is left unchanged, before the view exists.
    if ( episode.currentTimeView != null )
    {
      if ( episode.cacheServiceFlag )
        episode.currentTimeView.setVisibility( View.VISIBLE );
      else
        episode.currentTimeView.setVisibility( View.INVISIBLE );
      episode.cacheServiceFlag = !episode.cacheServiceFlag;
    }
  }
}
