/*
 * Takes the extracted metadata for one item, removes dialog 3, fills the screen's track-info
 * fields from the item and the result, then opens dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class PlaylistMetadataCallback implements MetadataCallback
{
	PlaylistMetadataCallback(Podcast12039 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataExtracted(MetadataResult result)
	{
		podcast.removeDialog(3);
		podcast.pendingLoadTaskRef = null;

		podcast.trackInfoTitle = item.getTitle();

		// A null result leaves artist, album and year as empty strings rather than null.
		if (result != null)
		{
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		// Resets to 0 so the restored scroll position starts at the top.
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;

		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}

	final Podcast12039 podcast;
	final AudioItem item;
}
