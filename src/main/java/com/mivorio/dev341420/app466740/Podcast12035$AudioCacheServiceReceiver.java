/*
 * Reacts to the audio cache service's broadcasts for the list activity it was built with, and
 * reads and changes that activity's fields directly. Cache status changes and a finished load of
 * the cache data file make the list redraw. A finished or already-cached download of a track in
 * the current playlist starts playback when the sender asked for autoplay. Deletions of playlist
 * tracks and cache errors are reported with toasts. The activity registers this receiver in
 * onStart and unregisters it in onStop, so it runs only while the activity is started.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast12035$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose playlist, bound services, cache task and list adapter each branch reads or
   * replaces; it is fixed at construction.
   */
  final Podcast12035 activity;
  
  public Podcast12035$AudioCacheServiceReceiver(final Podcast12035 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final Podcast12035 activity = this.activity;
    String action = intent.getAction();
    if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action) ) {
      // Redraws the rows so they show the new cache state; the adapter is null until the
      // activity's refreshList has run.
      BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
      if ( listAdapter != null ) {
        listAdapter.notifyDataSetChanged();
      }
    } else if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ) {
      String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if ( uri != null && uri.length() > 0 ) {
        // Stays -1 when there is no playlist or the URI is not in it, and that skips autoplay.
        int index = -1;
        if ( activity.playlist != null ) {
          index = activity.playlist.indexOfUri(uri);
        }
        // Playback starts only for a track of this playlist and only when the sender set AUTOPLAY,
        // which defaults to false; the context menu's download-and-play intent sets it to true.
        if ( index != -1 && intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false) ) {
          // Hands the playlist to the service first so TRACK_INDEX below points into this list;
          // when the service is not bound yet, this is skipped and the play intent alone starts
          // the service.
          if ( activity.audioService != null ) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
            activity.audioService.setActive(true);
          }
          // Play request with the found index and player type 2, the same type bindAudioService
          // uses; bindAudioService then binds only when the activity is neither bound nor already
          // binding.
          Intent intent2 = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity, AudioService.class);
          intent2.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
          intent2.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
          activity.startService(intent2);
          activity.bindAudioService();
        }
      }
    } else if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action) ) {
      final String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if ( uri != null && uri.length() > 0 ) {
        // The toast is shown only when the deleted URI belongs to the current playlist.
        boolean deleted = activity.playlist != null && activity.playlist.indexOfUri(uri) != -1;
        if ( deleted ) {
          Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
    } else if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action) ) {
      String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
      // Only the cache data file named here starts the cleanup task; a LOADED broadcast for any
      // other file is ignored.
      if ( filename != null && filename.equals("Podcast12035_cache.dat")) {
        // Any earlier task in cacheTask is replaced without being cancelled; the activity's
        // startCacheTask cancels first, and onStop cancels whatever task is current.
        activity.cacheTask = new Podcast12035CacheCleanupTask(activity);
        if ( activity.cacheTask != null ) {
          activity.cacheTask.execute(new Void[0]);
        }
        BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
        if ( listAdapter != null ) {
          listAdapter.notifyDataSetChanged();
        }
      }
    } else if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action) ) {
    } else if ( "com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action) ) {
      String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
      // A missing or empty message shows nothing.
      if ( errorMessage != null && errorMessage.length() > 0 ) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
      }
    }
  }

}
