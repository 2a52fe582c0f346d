/*
 * Binds the episode screen to the audio cache service. On connect it loads the cache file,
 * refreshes the status of the shown track and, unless the audio service is already on this track,
 * restores the saved position. It then updates the action items.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection
{
  final Podcast12039_Episode episode;

  EpisodeCacheConnection2( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void onServiceConnected( ComponentName _className, IBinder _service )
  {
    episode.audioCacheService = (AudioCacheService)((ServiceBinder)_service).getService();
    // cacheServiceBound is set even when getService returned null.
    episode.cacheServiceBound = true;
    if ( episode.audioCacheService != null )
    {
      // Every later getItemState or putInt call depends on this load being requested first.
      episode.audioCacheService.requestLoad( "Podcast12039_cache.dat" );
      if ( episode.playlist != null )
      {
        AudioItem item = episode.playlist.getItem( episode.trackIndex );
        if ( item != null )
        {
          // The status is refreshed for every found item, whether or not the audio service is
          // bound.
          episode.refreshStatus( item.getUri() );
          if ( episode.audioService != null )
          {
            // The saved position is shown unless the service already holds this playlist at this
            // track; then its live position is kept.
            boolean startTrack = true;
            if ( episode.playlist.isSamePlaylist( episode.audioService.getPlaylist() ) &&
              ( episode.audioService.getCurrentIndex() == episode.trackIndex ))
            {
              startTrack = false;
            }
            if ( startTrack )
              episode.restoreSavedPosition( item.getUri() );
          }
          else
            episode.restoreSavedPosition( item.getUri() );
        }
        // This runs whenever a playlist exists, even when no item is found at trackIndex.
        episode.updateActionItems();
      }
    }
  }

  public final void onServiceDisconnected( ComponentName _className )
  {
    // Clearing the reference makes later callers such as the seek listener skip cache writes.
    episode.cacheServiceBound = false;
    episode.audioCacheService = null;
  }
}
