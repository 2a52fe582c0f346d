/*
 * When the dialog is cancelled, cancels any track-info task with interruption, clears the pending
 * item and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	ProgressCancelListener(Podcast12038 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);

			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
	}

	final Podcast12038 podcast;
}
