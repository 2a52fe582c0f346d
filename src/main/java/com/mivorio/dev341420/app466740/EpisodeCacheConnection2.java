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
    episode.cacheService = (AudioCacheService)((ServiceBinder)_service).getService();
    // cacheBound is set even when getService returned null.
    episode.cacheBound = true;
    if ( episode.cacheService != null )
    {
      // The cache file load is requested before the current track's status is read.
      episode.cacheService.requestLoad( "Podcast12039_cache.dat" );
      if ( episode.playlist != null )
      {
        AudioItem item = episode.playlist.getItemAt( episode.trackIndex );
        if ( item != null )
        {
          episode.refreshCacheStatus( item.getKey() );
          if ( episode.audioService != null )
          {
            // Playback starts unless the service already holds this playlist at this track, so a
            // rebind does not restart the track.
            boolean startTrack = true;
            if ( episode.playlist.isSamePlaylist( episode.audioService.getPlaylist() ) &&
              ( episode.audioService.getTrackIndex() == episode.trackIndex ))
            {
              startTrack = false;
            }
            if ( startTrack )
              episode.startPlayback( item.getKey() );
          }
          else
            episode.startPlayback( item.getKey() );
        }
        episode.refreshControls();
      }
    }
  }

  public final void onServiceDisconnected( ComponentName _className )
  {
    episode.cacheBound = false;
    episode.cacheService = null;
  }
}
