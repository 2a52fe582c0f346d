/*
 * Builds the track info dialog text from stream metadata once it loads. A null or empty result
 * shows only the item title. Otherwise the song title is added and a block of status and listener
 * lines is built, then dialog 2 is shown.
 */
package com.mivorio.dev341420.app466740;

final class StreamInfoCallbackTask implements InfoLoadListener
{
  final AudioItem item;
  final Podcast12040 podcast;

  StreamInfoCallbackTask( final Podcast12040 _podcast, final AudioItem _item )
  {
    podcast = _podcast;
    item = _item;
  }

  public final void onInfoLoaded( StreamInfo result )
  {
    podcast.removeDialog( 3 );
    podcast.trackInfoTask = null;

    // Null and StreamInfo.empty() are treated the same, so both give no metadata lines.
    if ( result != null && result != StreamInfo.empty() )
    {
      final String lineSeparator = System.getProperty("line.separator");
      final String name = result.getSongTitle();
      // The song title is added after a blank line only when it is non-empty. For example, title
      // "Show" and song "Srv" give "Show", an empty line, then "Srv".
      if ( name.length() > 0 )
        podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + name;
      else
        podcast.trackInfoTitle = item.getTitle();
      String value;
      // Any non-zero status counts as online; only zero shows offline.
      if ( result.getStatus() != 0 )
        value = podcast.getString( R.string.metadata_status_online );
      else
        value = podcast.getString( R.string.metadata_status_offline );
      // Five lines are joined by the platform separator with no trailing one: status, current and
      // unique listeners, peak, maximum, and bitrate, each formatted through a string resource.
      podcast.trackInfoShoutcast =
        value + lineSeparator +
        podcast.getString( R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners() ) + lineSeparator +
        podcast.getString( R.string.metadata_peak_listeners, result.getPeakListeners() ) + lineSeparator +
        podcast.getString( R.string.metadata_max_listeners, result.getMaxListeners() ) + lineSeparator +
        podcast.getString( R.string.metadata_bitrate, result.getBitrate() );
    }
    else
    {
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared, since a stream has none.
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;
    podcast.showingTrackInfo = true;
    // The pending item is cleared only after every field is set and just before the dialog is
    // shown.
    podcast.trackInfoItem = null;
    podcast.showDialog( 2 );
  }
}
