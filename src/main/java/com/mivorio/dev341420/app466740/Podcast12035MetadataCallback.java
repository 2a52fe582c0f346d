package com.mivorio.dev341420.app466740;

/**
 * Fills the track info fields from loaded metadata and shows them. A null result leaves artist,
 * album and year empty.
 */
final class Podcast12035MetadataCallback implements MetadataCallback {
	final Podcast12035 podcast;
	final AudioItem item;
	
	Podcast12035MetadataCallback(Podcast12035 podcast12035, AudioItem audioItem) {
		
		super();
		podcast = podcast12035;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataLoaded(MetadataResult result) {
		// The old dialog is removed and the fields reset before any new value is written.
		podcast.removeDialog(3);
		Podcast12035.resetTrackInfo(podcast);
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
		Podcast12035.updateTrackInfoView(podcast);
		// The flag is set before the dialog is prepared and shown. The OK and cancel listeners
		// clear it again.
		podcast.showingTrackInfo = true;
		Podcast12035.prepareTrackInfoDialog(podcast);
		podcast.showDialog(2);
		return;
	}
}
