package com.mivorio.dev341420.app466740;

/**
 * Shows track info at once with only title and description, for a packaged file that could not
 * be opened.
 */
final class Podcast12036AssetInfoErrorRunnable implements Runnable {
	final Podcast12036 podcast;
	final AudioItem item;
	
	Podcast12036AssetInfoErrorRunnable(Podcast12036 podcast12036, AudioItem audioItem) {
		
		super();
		podcast = podcast12036;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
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
		return;
	}
}
