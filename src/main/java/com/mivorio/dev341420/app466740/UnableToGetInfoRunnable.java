/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
	UnableToGetInfoRunnable(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Podcast12039 podcast;
}
