/*
 * Scrolls the given view back to the saved vertical offset trackInfoScrollY at x 0, read when the
 * runnable runs.
 */
package com.mivorio.dev341420.app466740;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
  final ScrollView view;
  final Podcast12040 podcast;

  ScrollToPositionRunnable3( final Podcast12040 _podcast, final ScrollView _view )
  {
    podcast = _podcast;
    view = _view;
  }

  public final void run()
  {
    view.scrollTo( 0, podcast.trackInfoScrollY );
  }
}
