/*
 * Takes extracted metadata for a track and opens the track info dialog. It removes dialog 3 and
 * clears the pending task. It then fills the title, description, artist, album and year, using
 * empty strings when metadata is null. Finally it resets the scroll and shows dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class PodcastInfoCallback implements MetadataCallback {
    private final Podcast12020 podcast;
    private final AudioItem item;

    PodcastInfoCallback(Podcast12020 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataExtracted(MetadataResult metadata) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();

        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // The shoutcast field is emptied on this path even when metadata is present.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
