/*
 * Clears showingTrackInfo when the track info dialog is cancelled, so the screen no longer treats
 * it as shown.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
  final Podcast12040 podcast;

  DialogCancelListener2( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  public final void onCancel( DialogInterface _dialog )
  {
    podcast.showingTrackInfo = false;
  }
}
