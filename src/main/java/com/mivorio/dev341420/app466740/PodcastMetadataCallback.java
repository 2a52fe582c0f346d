package com.mivorio.dev341420.app466740;

/**
 * Fills the Podcast12037 track-info fields for one item from loaded metadata, then shows dialog 2.
 * Any pending info task is cleared first.
 */
final class PodcastMetadataCallback implements MetadataCallback {
    final Podcast12037 podcast;
    final AudioItem item;

    PodcastMetadataCallback(Podcast12037 p, AudioItem track) {
        this.podcast = p;
        this.item = track;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadata) {
        podcast.removeDialog(3);
        Podcast12037.clearTrackInfoTask(podcast);

        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast12037.refreshTrackInfoViews(podcast);
        podcast.showingTrackInfo = true;
        Podcast12037.resetTrackInfoState(podcast);
        podcast.showDialog(2);
    }
}
