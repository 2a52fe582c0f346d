package com.mivorio.dev341420.app466740;

final class ResetDialogRunnable implements Runnable
{
  final AudioItem item;
  final Podcast12040 podcast;

  ResetDialogRunnable( final Podcast12040 _podcast, final AudioItem _item )
  {
    podcast = _podcast;
    item = _item;
  }

  public final void run()
  {
    // Shows the info dialog with only the item's title and description. Here the pending item is
    // cleared before the fields are set.
    podcast.removeDialog( 3 );
    podcast.trackInfoTask = null;
    podcast.trackInfoItem = null;
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;
    podcast.showingTrackInfo = true;
    podcast.showDialog( 2 );
  }
}
