package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeCacheClickListener2 implements View.OnClickListener
{
  final Podcast12039_Episode episode;

  EpisodeCacheClickListener2( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void onClick( View v )
  {
    // playMode is read at click time, not when the listener was built.
    episode.startPlayMode( episode.playMode );
  }
}
