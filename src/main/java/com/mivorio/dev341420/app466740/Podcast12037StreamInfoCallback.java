/*
 * Handles a finished stream info lookup for Podcast12037. It removes progress dialog 3, fills the
 * trackInfo fields from the stream's statistics or from the item alone, and opens dialog 2 last.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12037StreamInfoCallback implements InfoLoadListener {
    final Podcast12037 podcast;
    final AudioItem item;

    Podcast12037StreamInfoCallback(Podcast12037 p, AudioItem track) {
        this.podcast = p;
        this.item = track;
    }

    @Override
    public final void onInfoLoaded(StreamInfo si) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        // The shared empty instance is compared by reference and counts as no info, just like
        // null.
        if (si != null && si != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            StringBuilder builder = new StringBuilder();

            // A song title is added after a blank line, for example "Show", two separators, then
            // "Song".
            if (si.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + newline + newline + si.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            
            // A status of 0 reads offline and any other value reads online. Five lines follow, and
            // the last one, the bitrate, has no trailing separator.
            builder.append(si.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(newline);
            builder.append(podcast.getString(R.string.metadata_current_listeners, si.getCurrentListeners(), si.getUniqueListeners())).append(newline);
            builder.append(podcast.getString(R.string.metadata_peak_listeners, si.getPeakListeners())).append(newline);
            builder.append(podcast.getString(R.string.metadata_max_listeners, si.getMaxListeners())).append(newline);
            builder.append(podcast.getString(R.string.metadata_bitrate, si.getBitrate()));

            podcast.trackInfoShoutcast = builder.toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // A stream gives no artist, album or year, so these are blanked. The scroll position
        // resets and trackInfoItem is cleared before the dialog shows.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
