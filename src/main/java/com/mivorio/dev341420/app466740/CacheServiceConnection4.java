/*
 * Handles binding to the audio cache service for the playlist screen. On connect it stores the
 * service, marks it bound, asks it to load its cache file, enables caching in the audio service
 * when both hold the same playlist, gives the adapter the cache store and starts the playlist
 * load. On disconnect it undoes those links.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
  final Podcast12040 podcast;

  CacheServiceConnection4( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void onServiceConnected( final ComponentName className, final IBinder service )
  {
    podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    podcast.audioCacheBound = true;
    podcast.audioCacheService.requestLoad( "Podcast12040_cache.dat" );

    // Caching is turned on only when the service already holds this same playlist.
    if (( podcast.audioService != null ) && ( podcast.playlist != null ))
    {
      if ( podcast.playlist.isSamePlaylist( podcast.audioService.getPlaylist() ))
      {
        podcast.audioService.setCachingEnabled( true );
      }
    }
    // The adapter is attached only if the list already has one.
    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    if ( adapter != null )
      adapter.setCacheStore( podcast.audioCacheService );
    // The playlist connection also calls startPlaylistLoad, so the load is started whichever
    // binding completes.
    podcast.startPlaylistLoad();
  }

  public final void onServiceDisconnected( final ComponentName className )
  {
    // Dropping the service also clears pendingPlaylistEntry and detaches the adapter, so no
    // cache-backed work stays pointed at a dead service.
    podcast.audioCacheBound = false;
    podcast.audioCacheService = null;
    podcast.pendingPlaylistEntry = null;
    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    if ( adapter != null )
    {
      adapter.setCacheStore( null );
    }
  }
}
