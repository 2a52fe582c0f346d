/*
 * Clears the Podcast12038 screen's showingTrackInfo flag when a button of the dialog it is
 * attached to is clicked, whichever button it is.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener
{
	InfoOkListener(Podcast12038 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}

	final Podcast12038 podcast;
}
