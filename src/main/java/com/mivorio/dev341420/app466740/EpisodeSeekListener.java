package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener
{
  final Podcast12039_Episode episode;

  EpisodeSeekListener( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void onProgressChanged( SeekBar _seekBar, int progress, boolean fromUser )
  {
    // Only user drags count. Progress set from code also fires this callback and must not seek.
    if ( fromUser && ( episode.audioService != null ))
    {
      boolean currentTrack = false;
      if ( episode.playlist != null )
      {
        if ( episode.playlist.isSamePlaylist( episode.audioService.getPlaylist() ) )
        {
          if ( episode.audioService.getCurrentIndex() == episode.trackIndex )
            currentTrack = true;
        }
      }
      // The service seeks only when it is playing this screen's track. The position is still shown
      // and stored under the episode's uri.
      if ( currentTrack )
        episode.audioService.seekTo( progress );
      String position = TimeFormatter.formatMillis( progress );
      episode.setCurrentTime(position);
      if ( episode.audioCacheService != null )
        episode.audioCacheService.putInt( episode.getCurrentUri(), progress );
    }
  }

  public final void onStartTrackingTouch( SeekBar _seekBar )
  {
  }

  public final void onStopTrackingTouch( SeekBar _seekBar )
  {
  }
}
