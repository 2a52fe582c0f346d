/*
 * Takes stream info for a track and opens the track info dialog. It removes dialog 3, clears the
 * pending task, builds the title and a multi-line stream summary and blanks the artist, album and
 * year. It then resets the scroll and shows dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class PodcastTrackInfoCallback implements InfoLoadListener {
    private final Podcast12020 podcast;
    private final AudioItem item;

    PodcastTrackInfoCallback(Podcast12020 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        // A null info or the empty StreamInfo both fall back to the plain title with no summary.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line, for example "Show", two
            // separators, then "Song".
            if (info.getSongTitle().length() > 0)
                podcast.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            else
                podcast.trackInfoTitle = item.getTitle();

            // The summary reads online for a non-zero status and offline otherwise. It then lists
            // current and unique listeners, peak, max and bitrate, joined by the platform line
            // separator with no trailing separator.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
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
    }
}
