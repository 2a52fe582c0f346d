/*
 * Takes the result of a track info lookup for Podcast12023 and closes progress dialog 3. It fills
 * the trackInfo fields from the item and the metadata result, then shows info dialog 2.
 */
package com.mivorio.dev341420.app466740;

/** Listener for processing metadata for a track of Podcast12023 */
final class Podcast12023TrackInfoListener implements MetadataCallback {
        Podcast12023TrackInfoListener(Podcast12023 podcast, AudioItem item) {
                this.podcast = podcast;
                this.item = item;
        }

        @Override
        public void onMetadataExtracted(MetadataResult mr) {
                podcast.removeDialog(3);
                Podcast12023.clearTrackInfoTask(podcast);

                podcast.trackInfoTitle = item.getTitle();
                // A null result leaves artist, album and year as empty strings rather than null,
                // so each dialog field still gets text.
                if (mr != null) {
                        podcast.trackInfoArtist = mr.getArtist();
                        podcast.trackInfoAlbum = mr.getAlbum();
                        podcast.trackInfoYear = mr.getYear();
                } else {
                        podcast.trackInfoArtist = "";
                        podcast.trackInfoAlbum = "";
                        podcast.trackInfoYear = "";
                }
                // Shoutcast text is always blank here, whatever the result holds.
                podcast.trackInfoShoutcast = "";
                podcast.trackInfoDescription = item.getDescription();
                Podcast12023.resetTrackInfoScroll(podcast);

                podcast.showingTrackInfo = true;
                Podcast12023.clearTrackInfoItem(podcast);
                podcast.showDialog(2);
        }

        private final Podcast12023 podcast;
        private final AudioItem item;
}
