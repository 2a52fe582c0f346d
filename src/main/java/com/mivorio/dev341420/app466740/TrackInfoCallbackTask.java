/*
 * Builds the track info dialog text from extracted file metadata and then shows dialog 2.
 */
package com.mivorio.dev341420.app466740;

final class TrackInfoCallbackTask implements MetadataCallback
{
  final AudioItem item;
  final Podcast12040 podcast;

  TrackInfoCallbackTask( final Podcast12040 _podcast, final AudioItem _item )
  {
    podcast = _podcast;
    item = _item;
  }

  public final void onMetadataExtracted( MetadataResult result )
  {
    podcast.removeDialog( 3 );
    podcast.trackInfoTask = null;
    podcast.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year empty rather than null; otherwise they come
    // straight from the result.
    if ( result != null )
    {
      podcast.trackInfoArtist = result.getArtist();
      podcast.trackInfoAlbum = result.getAlbum();
      podcast.trackInfoYear = result.getYear();
    }
    else
    {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }
    // Stream lines never apply to file metadata, so they are always cleared here.
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;
    podcast.showingTrackInfo = true;
    podcast.trackInfoItem = null;
    podcast.showDialog( 2 );
  }
}
