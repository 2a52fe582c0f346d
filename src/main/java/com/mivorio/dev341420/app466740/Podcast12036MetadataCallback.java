/*
 * Turns a loaded stream info result into the podcast's track-info fields and shows dialog 2. A
 * real result adds its song title under the item title and builds a multi-line stats block. A null
 * or empty result keeps only the item title and blank stats. Artist, album and year are blank in
 * every case, and the description comes from the item.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036MetadataCallback implements InfoLoadListener {
	final Podcast12036 podcast;
	final AudioItem item;
	
	Podcast12036MetadataCallback(Podcast12036 podcast12036, AudioItem audioItem) {
		
		super();
		podcast = podcast12036;
		item = audioItem;
	}
	
	@Override
	public final void onInfoLoaded(StreamInfo result) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		if (result != null && result != StreamInfo.empty()) {
			String listSep = System.getProperty("line.separator");
			// For example, item "Show" with song "Song" gives "Show", two line separators, then
			// "Song". An empty song title gives just "Show".
			if (result.getSongTitle().length() > 0) podcast.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(listSep).append(listSep).append(result.getSongTitle()).toString();
			else podcast.trackInfoTitle = item.getTitle();
			// Any nonzero status counts as online.
			String onlineText = result.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline);
			String currentLine = podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())});
			String peakLine = podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.getPeakListeners())});
			String maxLine = podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.getMaxListeners())});
			String bitrateLine = podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.getBitrate())});
			// Five lines joined by the line separator: status, current and unique listeners, peak,
			// max, and bitrate.
			podcast.trackInfoShoutcast = new StringBuilder().append(onlineText).append(listSep).append(currentLine).append(listSep).append(peakLine).append(listSep).append(maxLine).append(listSep).append(bitrateLine).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		return;
	}
}
