/*
 * Updates the podcast seek bar and time text from the audio service's position, reposting
 * statusUpdater each second while the service plays.
 */
package com.mivorio.dev341420.app466740;

final class ProgressUpdateRunnable2 implements Runnable
{
  final Podcast12040 podcast;

  ProgressUpdateRunnable2( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void run()
  {
    if ( podcast.audioService != null )
    {
      if ( podcast.progressSeekBar != null )
      {
        int currentTime = podcast.audioService.getPosition();
        // Any position except -1 is formatted, for example 5000 ms as 0:05; -1 shows 0:00.
        if ( currentTime != -1 )
        {
          podcast.progressSeekBar.setProgress(currentTime);
          podcast.setCurrentTimeText( TimeFormatter.formatMillis( currentTime ));
        }
        else
        {
          podcast.progressSeekBar.setProgress(currentTime);
          podcast.setCurrentTimeText( "0:00" );
        }
        // When playback is not running, no repost happens and the updates stop.
        if ( podcast.audioService.isPlaying() )
          podcast.progressSeekBar.postDelayed( podcast.statusUpdater, 1000L );
      }
    }
  }
}
