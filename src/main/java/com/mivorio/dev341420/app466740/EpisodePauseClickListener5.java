package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodePauseClickListener5 implements View.OnClickListener
{
  final Podcast12039_Episode episode;

  EpisodePauseClickListener5( final Podcast12039_Episode _episode )
  {
    episode = _episode;
  }

  public final void onClick( View _v )
  {
    // Every click goes to pausePlayback; no state is kept here.
    episode.pausePlayback();
  }
}
