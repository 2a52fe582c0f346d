/*
 * Receives extracted metadata for one item, fills the podcast's track-info fields from it, and
 * shows dialog 2. A null result leaves artist, album and year empty. Title and description come
 * from the item in both cases.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035MetadataCallback implements MetadataCallback {
	final Podcast12035 podcast;
	final AudioItem item;
	
	Podcast12035MetadataCallback(Podcast12035 podcast12035, AudioItem audioItem) {
		
		super();
		podcast = podcast12035;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataExtracted(MetadataResult result) {
		// The old dialog is removed and the task cleared before any new value is written.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.infoTitle = item.getTitle();
		if (result != null) {
			podcast.infoArtist = result.getArtist();
			podcast.infoAlbum = result.getAlbum();
			podcast.infoYear = result.getYear();
		} else {
			podcast.infoArtist = "";
			podcast.infoAlbum = "";
			podcast.infoYear = "";
		}
		podcast.infoShoutcast = "";
		podcast.infoDescription = item.getDescription();
		// The scroll position resets to the top for the new info.
		podcast.infoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingItem = null;
		podcast.showDialog(2);
		return;
	}
}
