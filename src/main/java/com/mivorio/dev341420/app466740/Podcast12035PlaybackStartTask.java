package com.mivorio.dev341420.app466740;

/**
 * Shows track info at once with only title and description. Unlike the metadata callback, it
 * clears the pending item before writing the fields.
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
		podcast.trackInfoTask = null;
		podcast.pendingItem = null;
		podcast.infoTitle = item.getTitle();
		podcast.infoArtist = "";
		podcast.infoAlbum = "";
		podcast.infoYear = "";
		podcast.infoShoutcast = "";
		podcast.infoDescription = item.getDescription();
		podcast.infoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		return;
	}
}
