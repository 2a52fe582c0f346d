/*
 * Fills the track-info fields of Podcast12021 from stream metadata for one item and shows the
 * track-info dialog. It removes progress dialog 3 and clears the background task first, then sets
 * every field and shows dialog 2 last, so the dialog reads the new values.
 */
package com.mivorio.dev341420.app466740;

/**
 * Callback from a stream metadata retrieval operation.
 */
final class MetadataResultCallback implements InfoLoadListener {

    final Podcast12021 podcast;
    final AudioItem item;

    MetadataResultCallback(Podcast12021 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(StreamInfo result) {
        podcast.removeDialog(3);
        podcast.backgroundTask = null;

        // Both null and the shared empty StreamInfo fall back to the item title alone with no
        // stream summary.
        if (result != null && result != StreamInfo.empty()) {
            String eol = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // A non-empty song title goes two line breaks below the item title, leaving a
                // blank line between them.
                podcast.trackInfoTitle = item.getTitle() + eol + eol + result.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any nonzero status counts as online; zero counts as offline.
            sb.append(result.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline));
            sb.append(eol);
            sb.append(podcast.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()));
            sb.append(eol);
            sb.append(podcast.getString(R.string.metadata_peak_listeners, result.getPeakListeners()));
            sb.append(eol);
            sb.append(podcast.getString(R.string.metadata_max_listeners, result.getMaxListeners()));
            sb.append(eol);
            sb.append(podcast.getString(R.string.metadata_bitrate, result.getBitrate()));

            podcast.trackInfoShoutcast = sb.toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // Blank the items not related to stream metadata.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

        // Add the description to the track info
        podcast.trackInfoDescription = item.getDescription();

        // Zero opens the dialog at the top; ScrollToPositionRunnable2 scrolls to this value.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.gettingTrackInfo = null;
        podcast.showDialog(2);
    }
}
