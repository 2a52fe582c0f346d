package com.mivorio.dev341420.app466740;

/**
 * Fills the track info fields from the metadata of a packaged or local file and shows them. A
 * null result leaves artist, album and year empty.
 */
final class Podcast12036TrackInfoListener implements MetadataCallback {
	final Podcast12036 podcast;
	final AudioItem item;
	
	Podcast12036TrackInfoListener(Podcast12036 podcast12036, AudioItem audioItem) {
		
		super();
		podcast = podcast12036;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataExtracted(MetadataResult result) {
		// The progress dialog is removed and the task cleared before any new value is written.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		if (result != null) {
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		// The flag is set before the dialog is prepared and shown. The OK and cancel listeners
		// clear it again.
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		return;
	}
}
