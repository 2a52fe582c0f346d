/*
 * Shows track info for one item from its title and description alone. It removes dialog 3, clears
 * the pending task and item, blanks the other fields, resets the scroll and opens dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class ShowInfoRunnable implements Runnable
{
	ShowInfoRunnable(Podcast12039 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		podcast.pendingLoadTaskRef = null;
		podcast.trackInfoItem = null;

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}

	final Podcast12039 podcast;
	final AudioItem item;
}
