package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache service's records for every playlist item with the real playback and
 * storage state on a background thread. It returns true when any record changed, so the adapter is
 * redrawn.
 */
final class PlaylistCacheTask extends AsyncTask
{
  final Podcast12039 podcast;

  public PlaylistCacheTask( final Podcast12039 _podcast )
  {
    podcast = _podcast;
  }

  protected final void onCancelled()
  {
  }

  /**
   * A cancelled task or a false result leaves the list untouched.
   */
  protected final void onPostExecute( Object _result )
  {
    final Boolean result = (Boolean)_result;
    if ( !isCancelled() )
    {
      if ( result.booleanValue() )
      {
        final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
        if ( adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }

  protected final Object doInBackground( Object[] _params )
  {
    boolean updated = false;
    // Without a playlist or cache service, nothing is checked and false is returned.
    if (( podcast.playlist == null ) || ( podcast.audioCacheService == null ))
      updated = false;
    else
    {
      // Storage availability is read once before the loop, so every item is judged against the
      // same snapshot.
      boolean externalStorageAvailable = StorageHelper.isExternalStorageAvailable();
      boolean externalStorageWritable = StorageHelper.isExternalStorageWritable();
      if ( podcast.audioService != null )
      {
        final boolean currentSource = podcast.playlist.isSamePlaylist( podcast.audioService.getPlaylist() );
        // When the service plays another playlist, currentItem is AudioItem.empty(), so isCurrent
        // can only be true for an item matching that empty item.
        final AudioItem currentItem = currentSource ? podcast.audioService.getCurrentItem() : AudioItem.empty();
        final int size = podcast.playlist.size();
        // The loop checks isCancelled before each item and stops early, returning whatever changes
        // were already made.
        for ( int index = 0; ( index < size ) && !isCancelled(); ++index )
        {
          AudioItem item = podcast.playlist.getItem( index );
          if ( item != null )
          {
            final String playlistKey =  item.getUri();
            final boolean isCurrent = item.isSameItem( currentItem );

            if ( podcast.audioCacheService.hasKey( playlistKey ))
            {
              CacheItem cacheItem = podcast.audioCacheService.getItem( playlistKey );
              if ( cacheItem.isCached() )
              {
                // A cached flag is cleared unless external storage is available and isDownloaded
                // reports the item present; with storage unavailable, every cached flag is
                // cleared.
                boolean protectedItem = false;
                if ( externalStorageAvailable )
                  protectedItem = podcast.isDownloaded( playlistKey );
                if ( !protectedItem )
                {
                  podcast.audioCacheService.putBoolean( playlistKey, false );
                  updated = true;
                }
              }

              CacheStatus cacheStatus = cacheItem.getStatus();
              if ( !externalStorageWritable || ( cacheStatus != CacheStatus.QUEUED ))
              {
                // A stale PLAYING or STREAMING record is reset to STOPPED unless it is the
                // service's current item. For example, if the service plays another playlist,
                // every such record here becomes STOPPED.
                if (( cacheStatus == CacheStatus.PLAYING ) || ( cacheStatus == CacheStatus.STREAMING ))
                {
                  if ( !currentSource || !isCurrent )
                  {
                    podcast.audioCacheService.putItem( playlistKey, CacheStatus.STOPPED );
                    updated = true;
                  }
                }
              }
              else
              {
                // A queued item while storage is writable: only remote items that are not live
                // streams get their download restarted.
                if ( item.isRemote() && !item.getTrackType().isLiveStream() )
                  podcast.audioCacheService.download( item.getUri(), false, false );
              }
            }

            // The current item's record is then overwritten from the service: STREAMING or PLAYING
            // while playing, PAUSED while paused, and unchanged otherwise.
            if ( currentSource && isCurrent )
            {
              if ( podcast.audioService.isPlaying() )
              {
                if ( podcast.audioService.isStreaming() )
                {
                  podcast.audioCacheService.putItem( playlistKey, CacheStatus.STREAMING );
                  updated = true;
                }
                else
                {
                  podcast.audioCacheService.putItem( playlistKey, CacheStatus.PLAYING );
                  updated = true;
                }
              }
              else if ( podcast.audioService.isPaused() )
              {
                podcast.audioCacheService.putItem( playlistKey, CacheStatus.PAUSED );
                updated = true;
              }
            }
          }
        }
      }
      else
      {
        // without the audio service, only the cached state is checked
        final int size = podcast.playlist.size();
        // This loop clears cached flags with the same storage rule as above, but leaves statuses
        // alone.
        for ( int index = 0; ( index < size ) && !isCancelled(); ++index )
        {
          AudioItem item = podcast.playlist.getItem( index );
          if ( item != null )
          {
            final String key = item.getUri();
            if ( podcast.audioCacheService.hasKey( key ))
            {
              CacheItem cacheItem = podcast.audioCacheService.getItem( key );
              if ( cacheItem.isCached() )
              {
                boolean protectedItem = false;
                if ( externalStorageAvailable )
                  protectedItem = podcast.isDownloaded( key );
                if ( !protectedItem )
                {
                  podcast.audioCacheService.putBoolean( key, false );
                  updated = true;
                }
              }
            }
          }
        }
      }
    }
    // The Boolean is cast back in onPostExecute, so a non-null value is always returned.
    return new Boolean( updated );
  }
}
