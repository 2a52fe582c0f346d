package com.mivorio.dev341420.app466740;

final class EpisodeProgressUpdater2 implements Runnable
{
  final Podcast12039_Episode episode;

  EpisodeProgressUpdater2( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void run()
  {
    if ( episode.progressBar != null )
    {
      if (( episode.audioService != null ) && ( episode.audioService.isPlaying() || episode.audioService.isPaused() ))
      {
        boolean currentTrack = false;
        if ( episode.playlist != null )
        {
          if ( episode.playlist.isSamePlaylist( episode.audioService.getPlaylist() ) )
          {
            if ( episode.audioService.getTrackIndex() == episode.trackIndex )
              currentTrack = true;
          }
        }
        // The bar follows the service position only when the service is on this screen's track.
        if ( currentTrack )
        {
          int time = episode.audioService.getPosition();
          // Positions of zero or below are shown as 0 and "0:00".
          if ( time > 0 )
          {
            episode.progressBar.setProgress( time );
            String position = TimeFormatter.format( time );
            episode.setCurrentTime( position );
          }
          else
          {
            episode.progressBar.setProgress( 0 );
            episode.setCurrentTime( "0:00" );
          }
        }

        // Reposts episode.progressUpdater every 1000 ms only while playing. A paused service gets
        // this one update and then stops.
        if ( episode.audioService.isPlaying() )
          episode.progressBar.postDelayed( episode.progressUpdater, 1000L );
      }
    }
  }
}
