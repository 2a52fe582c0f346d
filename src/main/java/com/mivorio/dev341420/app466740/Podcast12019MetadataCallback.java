/*
 * Fills the track info fields from loaded stream info and opens dialog 2. It first closes the
 * progress dialog and drops the finished load task. Null or empty info leaves only the item title
 * and an empty status block.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12019MetadataCallback implements InfoLoadListener {
	final Podcast12019 podcast;
	final AudioItem item;

	Podcast12019MetadataCallback(Podcast12019 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(StreamInfo info) {
		podcast.removeDialog(3);
		podcast.infoLoadTask = null;

		if (info != null && info != StreamInfo.empty()) {
			String nl = System.getProperty("line.separator");
			// A non-empty song title is placed after a blank line, for example "Show", then an
			// empty line, then "Tune".
			if (info.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			
			// The status block lists the online or offline state, the current and unique
			// listeners, the peak, the maximum and the bitrate, one per line, with a status of 0
			// meaning offline.
			StringBuilder status = new StringBuilder();
			status.append(info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline));
			status.append(nl);
			status.append(podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
			status.append(nl);
			status.append(podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
			status.append(nl);
			status.append(podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
			status.append(nl);
			status.append(podcast.getString(R.string.metadata_bitrate, info.getBitrate()));
			podcast.trackInfoShoutcast = status.toString(); 
			
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank for stream info, and the description comes from
		// the item.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		
		// The scroll offset is reset so the new dialog opens at the top.
		podcast.trackInfoScrollY = 0;
		
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		
	}
}
