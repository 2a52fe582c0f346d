/*
 * Fills the track info fields from extracted metadata and opens dialog 2, after closing the
 * progress dialog and dropping the load task.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12019TrackInfoCallback implements MetadataCallback {
	final Podcast12019 podcast;
	final AudioItem item;

	Podcast12019TrackInfoCallback(Podcast12019 podcast, AudioItem item) {
		this.podcast = podcast;	
		this.item = item;
	}

	@Override
	public final void onMetadataExtracted(MetadataResult listener) {
		podcast.removeDialog(3);
		podcast.infoLoadTask = null;
		
    	podcast.trackInfoTitle = item.getTitle();
    	
		// A null result leaves artist, album and year blank, while the title and description
		// always come from the item.
		if (listener != null) {
			podcast.trackInfoArtist = listener.getArtist();
			podcast.trackInfoAlbum = listener.getAlbum();
			podcast.trackInfoYear = listener.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		// The stream status block is always cleared for metadata results.
		podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;
		
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
