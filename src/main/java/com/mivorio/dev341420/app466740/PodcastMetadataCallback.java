/*
 * Receives extracted metadata for a track on the episode list screen. It closes dialog 3, drops
 * the pending task, fills the track info fields from the item and the metadata, and shows dialog 2
 * scrolled to the top.
 */
package com.mivorio.dev341420.app466740;

final class PodcastMetadataCallback implements MetadataCallback {
    final Podcast12037 podcast;
    final AudioItem item;

    PodcastMetadataCallback(Podcast12037 p, AudioItem track) {
        this.podcast = p;
        this.item = track;
    }

    @Override
    public final void onMetadataExtracted(MetadataResult metadata) {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // With no metadata, artist, album and year become empty strings, never null.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Stream text is left blank; only stream info results fill that field.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
