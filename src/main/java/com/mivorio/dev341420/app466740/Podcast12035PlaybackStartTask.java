package com.mivorio.dev341420.app466740;

/**
 * Shows track info at once with only title and description. Unlike the metadata callback, it
 * prepares the dialog before writing the fields.
 */
final class Podcast12035PlaybackStartTask implements Runnable {
	final Podcast12035 podcast;
	final AudioItem item;
	
	Podcast12035PlaybackStartTask(Podcast12035 podcast12035, AudioItem audioItem) {
		
		super();
		podcast = podcast12035;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast12035.resetTrackInfo(podcast);
		Podcast12035.prepareTrackInfoDialog(podcast);
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast12035.updateTrackInfoView(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		return;
	}
}
