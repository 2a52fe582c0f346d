package com.mivorio.dev341420.app466740;

/**
 * Metadata callback of Podcast12018's track info lookup. Shows dialog 2 with title and
 * description from the item, and artist, album and year from the result.
 */
final class Podcast12018TrackInfoCallback implements MetadataCallback {
    private final Podcast12018 podcast;
    private final AudioItem item;

    Podcast12018TrackInfoCallback(Podcast12018 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadataExtracted(MetadataResult mr) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty.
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
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
