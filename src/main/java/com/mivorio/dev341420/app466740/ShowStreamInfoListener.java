/*
 * Fills the Podcast12023 screen's track-info fields from loaded stream info and shows dialog 2,
 * after closing dialog 3 and clearing the pending task. A null or empty StreamInfo yields just the
 * item title and an empty stream text; otherwise the song title is added to the title and a
 * five-line status block is built.
 */
package com.mivorio.dev341420.app466740;

/** Listener for loading stream info */
final class ShowStreamInfoListener implements InfoLoadListener {
    ShowStreamInfoListener(Podcast12023 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(StreamInfo si) {
        podcast.removeDialog(3);
        Podcast12023.clearTrackInfoTask(podcast);

        // The empty case is detected by identity with StreamInfo.empty(), not by comparing
        // contents.
        if (si == null || si == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String cr = System.getProperty("line.separator");
            // With a song title, the title becomes item title, a blank line, then the song, e.g.
            // "Show" + cr + cr + "Song".
            if (si.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + cr + cr + si.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any non-zero status counts as online; the five lines are joined by the platform line
            // separator, with none after the bitrate.
            sb.append(si.getStatus() != 0
                          ? podcast.getString(R.string.metadata_status_online)
                          : podcast.getString(R.string.metadata_status_offline));
            sb.append(cr);
            sb.append(podcast.getString(R.string.metadata_current_listeners, si.getCurrentListeners(),
                                         si.getUniqueListeners()));
            sb.append(cr);
            sb.append(podcast.getString(R.string.metadata_peak_listeners, si.getPeakListeners()));
            sb.append(cr);
            sb.append(podcast.getString(R.string.metadata_max_listeners, si.getMaxListeners()));
            sb.append(cr);
            sb.append(podcast.getString(R.string.metadata_bitrate, si.getBitrate()));
            podcast.trackInfoShoutcast = sb.toString();
        }

        // Artist, album and year are blanked in both branches, so values from an earlier metadata
        // dialog do not carry over.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast12023.resetTrackInfoScroll(podcast);

        podcast.showingTrackInfo = true;
        Podcast12023.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }

    private final Podcast12023 podcast;
    private final AudioItem item;
}
