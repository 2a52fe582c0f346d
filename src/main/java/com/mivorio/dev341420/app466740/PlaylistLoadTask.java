package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks the cache state of Podcast12040's playlist items in the background: clears the cached
 * flag of files that are gone, starts queued downloads, and brings the current item's status in
 * line with the player. The list is redrawn when something changed.
 */
final class PlaylistLoadTask extends AsyncTask
{
  final Podcast12040 podcast;

  PlaylistLoadTask( final Podcast12040 _podcast )
  {
    podcast = _podcast;
  }

  protected final Object doInBackground( final Object[] params )
  {
    boolean modified = false;
    if (( podcast.playlist == null ) || ( podcast.audioCacheService == null ))
      return Boolean.valueOf( modified );

    boolean storageReadable = StorageHelper.isExternalStorageAvailable();
    boolean storageWritable = StorageHelper.isExternalStorageWritable();
    boolean servicePlaylist = ( podcast.audioService != null ) && podcast.playlist.isSamePlaylist( podcast.audioService.getPlaylist() );
    AudioItem nowPlaying = servicePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
    int count = podcast.playlist.size();
    for ( int i = 0; ( i < count ) && !isCancelled(); i++ )
    {
      AudioItem item = podcast.playlist.getItem( i );
      if ( item == null )
        continue;
      String uri = item.getUri();
      boolean current = item.isSameItem( nowPlaying );
      if ( podcast.audioCacheService.hasKey( uri ))
      {
        CacheItem cacheItem = podcast.audioCacheService.getItem( uri );
        // A cached flag whose file is gone, or unreadable storage, is reset.
        if ( cacheItem.isCached() && ( !storageReadable || !podcast.isCachedFileAvailable( uri )))
        {
          podcast.audioCacheService.putBoolean( uri, false );
          modified = true;
        }
        if ( podcast.audioService != null )
        {
          CacheStatus status = cacheItem.getStatus();
          if ( storageWritable && ( status == CacheStatus.QUEUED ))
          {
            // Queued downloads are started; live streams stay queued.
            if ( item.isRemote() && !item.getTrackType().isLiveStream() )
              podcast.audioCacheService.download( uri, false, false );
          }
          else if ((( status == CacheStatus.PLAYING ) || ( status == CacheStatus.STREAMING )) && !current )
          {
            // A playing mark left on an item the player is not on is stale.
            podcast.audioCacheService.putItem( uri, CacheStatus.STOPPED );
            modified = true;
          }
        }
      }
      // Only the player's current item of this playlist gets a live status.
      if ( servicePlaylist && current )
      {
        if ( podcast.audioService.isPlaying() )
        {
          podcast.audioCacheService.putItem( uri, podcast.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING );
          modified = true;
        }
        else if ( podcast.audioService.isPaused() )
        {
          podcast.audioCacheService.putItem( uri, CacheStatus.PAUSED );
          modified = true;
        }
      }
    }
    return Boolean.valueOf( modified );
  }

  protected final void onPostExecute( final Object result )
  {
    if ( !isCancelled() && ((Boolean)result).booleanValue() )
    {
      BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
      if ( adapter != null )
        adapter.notifyDataSetChanged();
    }
  }
}
