/*
 * Clears showingTrackInfo when any dialog button is clicked; the which argument is ignored, so
 * every button acts alike.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
  final Podcast12040 podcast;

  DialogDismissListener( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void onClick( DialogInterface _dialog, int which )
  {
    podcast.showingTrackInfo = false;
  }
}
