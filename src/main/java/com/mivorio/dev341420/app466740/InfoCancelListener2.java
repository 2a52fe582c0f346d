/*
 * Clears the Podcast12039 screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class InfoCancelListener2 implements DialogInterface.OnCancelListener
{
	InfoCancelListener2(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}

	final Podcast12039 podcast;
}
