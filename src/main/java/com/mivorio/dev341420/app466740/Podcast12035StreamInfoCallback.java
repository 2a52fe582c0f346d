/*
 * Runs when a stream info lookup ends. It drops progress dialog 3, fills the screen's info fields
 * from the result or from the item alone, and opens dialog 2 only after every field is set.
 */
package com.mivorio.dev341420.app466740;

/**
 * Shows the track-info dialog for a live stream item of Podcast12035. When the stream info is
 * available, it adds the server status and listener counts.
 */
final class Podcast12035StreamInfoCallback implements InfoLoadListener {
	final Podcast12035 podcast;
	final AudioItem item;
	
	Podcast12035StreamInfoCallback(Podcast12035 podcast12035, AudioItem audioItem) {
		
		super();
		podcast = podcast12035;
		item = audioItem;
	}
	
	@Override
	public final void onInfoLoaded(StreamInfo info) {
		// The progress dialog and the task reference are cleared whether or not any info arrived.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		// The shared empty instance is compared by reference and is handled like null, giving the
		// bare item title and an empty stream block.
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			StringBuilder builder = new StringBuilder();
			// The song title follows a blank line.
			if (info.getSongTitle().length() > 0) {
				podcast.infoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				podcast.infoTitle = item.getTitle();
			}
			// A status of 0 reads offline and any other value reads online. The five lines are
			// joined by the system line separator, with none after the bitrate.
			builder.append(info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(newline);
			builder.append(podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(newline);
			builder.append(podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline);
			builder.append(podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline);
			builder.append(podcast.getString(R.string.metadata_bitrate, info.getBitrate()));
			podcast.infoShoutcast = builder.toString();
		} else {
			podcast.infoTitle = item.getTitle();
			podcast.infoShoutcast = "";
		}
		// Artist, album and year are always blanked here, the scroll position goes back to the
		// top, and pendingItem is cleared before the dialog opens.
		podcast.infoArtist = "";
		podcast.infoAlbum = "";
		podcast.infoYear = "";
		podcast.infoDescription = item.getDescription();
		podcast.infoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingItem = null;
		podcast.showDialog(2);
		return;
	}
}
