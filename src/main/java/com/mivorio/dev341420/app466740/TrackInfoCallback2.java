package com.mivorio.dev341420.app466740;

/**
 * Called when the track metadata is returned.
 */
final class TrackInfoCallback2 implements MetadataCallback {
    final Podcast12021 podcast;
    final AudioItem item;

    TrackInfoCallback2(Podcast12021 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Unlike MetadataResultCallback, the title is always the item title alone and stream metadata
     * is always blank.
     */
    @Override
    public void onMetadataExtracted(final MetadataResult result) {
        podcast.removeDialog(3);
        podcast.backgroundTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null result blanks these fields instead of skipping them, so an earlier track's values
        // don't remain.
        if (result != null) {
            podcast.trackInfoArtist = result.getArtist();
            podcast.trackInfoAlbum = result.getAlbum();
            podcast.trackInfoYear = result.getYear();
        } else {
            // No metadata: blank the artist, album and year.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Blank the stream metadata.
        podcast.trackInfoShoutcast = "";
        // Add the description to the track info.
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        // The pending item is cleared just before the dialog is shown.
        podcast.gettingTrackInfo = null;
        podcast.showDialog(2);
    }
}
