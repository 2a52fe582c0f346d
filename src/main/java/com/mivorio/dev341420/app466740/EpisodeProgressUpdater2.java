/*
 * Refreshes the episode seek bar and time text from the audio service, but only when the service
 * is playing or paused on this screen's playlist and track. While the service plays, it reposts
 * itself through seekBar each second.
 */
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
    if ( episode.seekBar != null )
    {
      if (( episode.audioService != null ) && ( episode.audioService.isPlaying() || episode.audioService.isPaused() ))
      {
        // The track counts as current only if the playlists match and the service index equals
        // trackIndex; otherwise the display is left untouched.
        boolean currentTrack = false;
        if ( episode.playlist != null )
        {
          if ( episode.playlist.isSamePlaylist( episode.audioService.getPlaylist() ) )
          {
            if ( episode.audioService.getCurrentIndex() == episode.trackIndex )
              currentTrack = true;
          }
        }
        if ( currentTrack )
        {
          int time = episode.audioService.getPosition();
          // A position of zero or below shows 0:00 and progress 0; for example, 65000 ms shows the
          // formatted time 1:05.
          if ( time > 0 )
          {
            episode.seekBar.setProgress( time );
            String position = TimeFormatter.formatMillis( time );
            episode.setCurrentTime( position );
          }
          else
          {
            episode.seekBar.setProgress( 0 );
            episode.setCurrentTime( "0:00" );
          }
        }

        // Reposts episode.seekUpdater every 1000 ms only while playing. A paused service gets
        // this one update and then stops.
        if ( episode.audioService.isPlaying() )
          episode.seekBar.postDelayed( episode.seekUpdater, 1000L );
      }
    }
  }
}
