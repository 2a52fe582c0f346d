/*
 * Binds the playlist screen to the audio service. An empty service takes this playlist; a service
 * holding the same playlist is adopted and handed to the adapter; a different, non-empty one is
 * left alone. In each case it starts the playlist load, runs a pending auto-play, and rebuilds the
 * options menu.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection
{
  final Podcast12040 podcast;

  PlaylistServiceConnection2( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void onServiceConnected( final ComponentName className, final IBinder service )
  {
    // serviceBound is set before the null check below.
    podcast.audioService = (AudioService)((ServiceBinder)service).getService();
    podcast.serviceBound = true;
    if (( podcast.playlist != null ) && ( podcast.audioService != null ))
    {
      final Playlist servicePlaylist = podcast.audioService.getPlaylist();
      // An empty service takes this playlist and may use the cache once it is bound.
      if (( servicePlaylist == null ) || ( servicePlaylist.size() == 0 ))
      {
        podcast.audioService.setPlaylist( podcast.playlist );
        podcast.audioService.refreshPlaylist();
        // Caching follows audioCacheBound; if the cache service binds later, its own connection
        // enables caching.
        podcast.audioService.setCachingEnabled( podcast.audioCacheBound );
      }
      else if ( podcast.playlist.isSamePlaylist( servicePlaylist ))
      {
        // Using the service's object lets the adapter and screen show the service's live state.
        podcast.playlist = servicePlaylist;
        podcast.audioService.refreshPlaylist();
        podcast.audioService.setCachingEnabled( podcast.audioCacheBound );
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if ( adapter != null )
          adapter.setPlaylist( servicePlaylist );
      }
      podcast.startPlaylistLoad();

      // The pending auto-play runs once: track 0 is played, then the flag is cleared so a rebind
      // does not replay it.
      if (podcast.autoPlayPending) {
        podcast.playTrack(0);
        podcast.autoPlayPending = false;
      }
    }
    // The menu is rebuilt even when the playlist or service was null.
    podcast.invalidateOptionsMenu();
  }

  public final void onServiceDisconnected( final ComponentName className )
  {
    // Only the flag is cleared; audioService keeps its last reference.
    podcast.serviceBound = false;
  }
}
