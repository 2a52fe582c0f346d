/*
 * Sets the episode's displayed status on a Runnable. A playing or paused audio service takes
 * priority; otherwise the cache service's stored state for the current uri is used, if that
 * service is bound.
 */
package com.mivorio.dev341420.app466740;

final class EpisodeStateRefresher implements Runnable
{
  final Podcast12039_Episode$AudioCacheServiceReceiver receiver;

  EpisodeStateRefresher( final Podcast12039_Episode$AudioCacheServiceReceiver _receiver )
  {
    receiver = _receiver;
  }

  public final void run()
  {
    if (( receiver.episode.audioService != null ))
    {
      if ( receiver.episode.audioService.isPlaying() )
        receiver.episode.setStatus( CacheStatus.PLAYING );
      else if ( receiver.episode.audioService.isPaused() )
        receiver.episode.setStatus( CacheStatus.PAUSED );
      else
      {
        // When neither service state nor cache service is available, the status is left as it was.
        if ( receiver.episode.audioCacheService != null )
          receiver.episode.setStatus( receiver.episode.audioCacheService.getItemState( receiver.episode.getCurrentUri() ));
      }
    }
    else
    {
      if ( receiver.episode.audioCacheService != null )
        receiver.episode.setStatus( receiver.episode.audioCacheService.getItemState( receiver.episode.getCurrentUri() ));
    }
    // Action items are updated on every run, even when no status was set.
    receiver.episode.updateActionItems();
  }
}
