/*
 * Shows track info from the item alone: it closes the progress dialog, clears the load state,
 * blanks every field except title and description, resets the scroll offset and opens dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12019UpdateTask implements Runnable {
	final Podcast12019 podcast;
	final AudioItem item;
	
	Podcast12019UpdateTask(Podcast12019 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		// clear any progress dialog
		podcast.removeDialog(3);

		podcast.infoLoadTask = null;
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
}
