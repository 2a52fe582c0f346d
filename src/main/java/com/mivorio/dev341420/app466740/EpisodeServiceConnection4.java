/*
 * Binds the episode screen to the audio service and settles which playlist both use. With its own
 * playlist, the screen hands it to an empty service, adopts the service's copy when they match, or
 * replaces a different one that is not preparing, playing or paused. It then shows the paused
 * state if the service is paused on this item. Without a playlist, it may take over the service's
 * playlist instead.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection
{
  final Podcast12039_Episode episode;

  EpisodeServiceConnection4( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void onServiceConnected( ComponentName _className, IBinder _service )
  {
    episode.audioService = (AudioService)((ServiceBinder)_service).getService();
    if ( episode.audioService != null )
    {
      // serviceBound is set only when getService returned a service, unlike the cache connection.
      episode.serviceBound = true;
      episode.refreshPlaybackUi();
      if ( episode.playlist != null )
      {
        final Playlist servicePlaylist = episode.audioService.getPlaylist();
        // An empty or absent service playlist takes this playlist.
        if (( servicePlaylist == null ) || ( servicePlaylist.size() == 0 ))
        {
          episode.audioService.setPlaylist( episode.playlist );
          episode.audioService.refreshPlaylist();
        }
        else if ( episode.playlist.isSamePlaylist( servicePlaylist ))
          episode.playlist = servicePlaylist;
        else if (( servicePlaylist.getPlaybackState() != PlaybackState.Preparing ) && ( servicePlaylist.getPlaybackState() != PlaybackState.Playing ) && ( servicePlaylist.getPlaybackState() != PlaybackState.Paused ))
        {
          // the service is not preparing, playing or paused, so it takes this playlist
          episode.audioService.setPlaylist( episode.playlist );
          episode.audioService.refreshPlaylist();
        }
        // The options menu is rebuilt after every branch, including when a busy, different
        // playlist is left in place.
        episode.invalidateOptionsMenu();
        // The paused display starts only when the service is paused on the very item this screen shows.
        if (( episode.audioService != null ) && ( episode.playlist.getCurrentIndex() == episode.trackIndex ))
        {
          if ( episode.audioService.state == PlaybackState.Paused )
          {
            final AudioItem playlistTrack = episode.playlist.getCurrentItem();
            if ( playlistTrack != null )
            {
              final AudioItem audioTrack = episode.audioService.getCurrentItem();
              if ( playlistTrack.isSameItem( audioTrack ))
                episode.showPauseState();
            }
          }
        }
      }
      else
      {
        // With no playlist of its own, the screen attaches only to a non-empty service playlist in
        // mode 2 whose recorded activity class name equals this class or whose tag is contained in
        // it.
        final Playlist audioPlaylist = episode.audioService.getPlaylist();
        if (( audioPlaylist != null ) && ( audioPlaylist.size() > 0 ))
        {
          if ( episode.audioService.getMode() == 2 )
          {
            final String activityName = episode.getClass().getName();
            if (( activityName.equals( audioPlaylist.getActivityClassName() )) || ( activityName.contains( audioPlaylist.getActivityTag() )))
            {
              episode.playlist = audioPlaylist;
              // The screen then shows whatever track the service playlist is currently on.
              episode.showTrack( episode.playlist.getCurrentIndex() );
            }
          }
        }
      }
    }
  }

  public final void onServiceDisconnected( ComponentName _className )
  {
    episode.serviceBound = false;
    // Clearing audioService makes the seek listener and progress updater stop using the service.
    episode.audioService = null;
  }
}
