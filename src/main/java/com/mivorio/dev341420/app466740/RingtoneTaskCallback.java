package com.mivorio.dev341420.app466740;

/**
 * Stream info callback of Podcast12018's track info lookup for live streams. It fills the track
 * info fields from the stream's statistics and shows dialog 2.
 */
final class RingtoneTaskCallback implements InfoLoadListener {
    private final Podcast12018 podcast;
    private final AudioItem item;

    RingtoneTaskCallback(Podcast12018 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(StreamInfo si) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        // A null or the shared empty instance falls back to the item title with no stream block.
        if (si == null || si == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // A song title goes after one blank line, e.g. "Show" + cr + cr + "Song".
            String cr = System.getProperty("line.separator");
            if (si.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + cr + cr + si.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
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
