/*
 * Handles loaded stream info for one item. It removes dialog 3, builds the title and a status
 * block from the stream's listener and bitrate counts, then opens dialog 2. Artist, album and year
 * are always blank here. Without info, only the item's title and description are set.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12039StreamInfoListener implements InfoLoadListener
{
	Podcast12039StreamInfoListener(Podcast12039 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(StreamInfo info)
	{
		podcast.removeDialog(3);
		podcast.pendingLoadTaskRef = null;

		// Both null and the value of StreamInfo.empty(), compared by identity, count as no info.
		if (info != null && info != StreamInfo.empty())
		{
			final String newline = System.getProperty("line.separator"); 

			// A blank line separates title and song title, for example "Title", an empty line,
			// then "Song".
			if (info.getSongTitle().length() > 0)
			{
				podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else
			{
				podcast.trackInfoTitle = item.getTitle();
			}

			// Any nonzero status reads as online, and zero as offline.
			final String status = info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline);
			final int currentListeners = info.getCurrentListeners();
			// The second number in the current-listeners line comes from getUniqueListeners.
			final int listenerLimit = info.getUniqueListeners();
			final int peakListeners = info.getPeakListeners();
			final int maxListeners = info.getMaxListeners();
			final int bitrate = info.getBitrate();

			// Five lines joined by the platform line separator: status, current listeners, peak,
			// max and bitrate, with no trailing separator.
			podcast.trackInfoShoutcast = status + newline +
						 podcast.getString(R.string.metadata_current_listeners, currentListeners, listenerLimit) + newline +
						 podcast.getString(R.string.metadata_peak_listeners, peakListeners) + newline +
						 podcast.getString(R.string.metadata_max_listeners, maxListeners) + newline +
						 podcast.getString(R.string.metadata_bitrate, bitrate);
		}
		else
		{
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
	}

	final Podcast12039 podcast;
	final AudioItem item;
}
