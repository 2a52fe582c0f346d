/*
 * Receives the extracted metadata for a track, closes dialog 3, clears the pending task and fills
 * the screen's track-info fields before it shows dialog 2.
 */
package com.mivorio.dev341420.app466740;

/** Listener for processing metadata for track */
final class MetadataLoadedListener implements MetadataCallback {
    MetadataLoadedListener(Podcast12022 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataExtracted(MetadataResult mr) {
        podcast.removeDialog(3);
        podcast.pendingTrackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year; the title and
        // description always come from the item.
        if (mr != null) {
            podcast.trackInfoArtist = mr.getArtist();
            podcast.trackInfoAlbum = mr.getAlbum();
            podcast.trackInfoYear = mr.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to 0, so ScrollRunnable opens the dialog's text at the top.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }

    private final Podcast12022 podcast;
    private final AudioItem item;
}
