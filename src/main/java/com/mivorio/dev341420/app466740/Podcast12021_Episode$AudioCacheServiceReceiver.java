/*
 * Turns broadcasts from the audio cache service into updates on the episode activity that this
 * receiver was built with. Every branch except LOADED compares a URI extra with the activity's
 * getCurrentFileUrl. STATUS_CHANGE reads that URI from FILE and the others from FROM_URI, so
 * broadcasts about other episodes change nothing. Depending on the action, a branch sets the
 * status line, hides the shared download progress bar, refreshes the download menu items, records
 * a cache state, or starts playback through startAudioService. It reads and writes the activity's
 * package-private fields directly, which works because registerReceiver without a handler delivers
 * onReceive on the main thread.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12021_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  final Podcast12021_Episode activity;

  public Podcast12021_Episode$AudioCacheServiceReceiver(Podcast12021_Episode activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // LOADED carries a file name rather than a URI. The menu items are refreshed only when the
    // loaded file is the same cache file that the activity's onStop saves.
    if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
      if (filename != null && filename.equals("Podcast12021_cache.dat")) {
        activity.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      // A missing or empty URI is ignored, and so is a URI for another episode, so a download
      // running for a different track leaves this screen alone.
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          activity.updateDownloadMenuItems();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      // A finished download and a request for a file that is already cached are handled the same
      // way.
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          // The bar is looked up once and kept on the activity, where the file downloader receiver
          // uses the same field. A layout without the bar is skipped.
          if (activity.downloadProgress == null)
            activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
          if (activity.downloadProgress != null)
            activity.downloadProgress.setVisibility(View.GONE);
          activity.updateDownloadMenuItems();

          // AUTOPLAY defaults to false, so a broadcast without it only marks the episode
          // DOWNLOADED and does not start playback.
          boolean autoplay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
          if (autoplay) {
            Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
            activity.setStatusText(CacheStatus.PLAYING);
            if (fromUri != null && activity.audioCache != null && activity.playlist != null) {
              // The cache entry keeps the service's current position when the service is bound. A
              // value of -1, the marker for no service, falls back to the putItem overload that
              // takes no position.
              final int lastPosition = activity.audioService != null ? activity.audioService.getPosition() : -1;
              if (lastPosition != -1) {
                activity.audioCache.putItem(fromUri, lastPosition, CacheStatus.PLAYING);
              }
              else {
                activity.audioCache.putItem(fromUri, CacheStatus.PLAYING);
              }
            }
            // TRACK_INDEX is the shown index. PLAYER_TYPE 2 is the only type that the audio
            // service receiver follows in STATE_CHANGED, so the state broadcasts that result
            // update this screen.
            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", activity.currentIndex);
            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
            // startAudioService starts the service with this intent and also binds to it when the
            // activity is not yet bound.
            activity.startAudioService(playIntent);
          }
          else {
            activity.setStatusText(CacheStatus.DOWNLOADED);
            if (fromUri != null && activity.audioCache != null && activity.playlist != null) {
              final int lastPosition = activity.audioService != null ? activity.audioService.getPosition() : -1;
              if (lastPosition != -1) {
                activity.audioCache.putItem(fromUri, lastPosition, CacheStatus.DOWNLOADED);
              }
              else {
                activity.audioCache.putItem(fromUri, CacheStatus.DOWNLOADED);
              }
            }
          }
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          String messageText = context.getString(R.string.status_deleted);
          activity.setStatusMessage(messageText);

          if (activity.handler != null) {
            // The deleted message is set first, and the runnable is posted to run 4500 ms later
            // with this receiver.
            activity.handler.postDelayed(new EpisodeCacheStateRunnable2(this), 4500);
          }

          Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {

          activity.setStatusText(CacheStatus.CANCELLED);

          activity.updateDownloadMenuItems();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          // A non-empty ERROR_MESSAGE is wrapped in the error_message string. Without one, the
          // generic ERROR label is shown.
          String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            activity.setStatusMessage(context.getString(R.string.error_message, errorMessage));
          }
          else {
            activity.setStatusText(CacheStatus.ERROR);
          }
          activity.updateDownloadMenuItems();
        }
      }
    }
    else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // This action names the file in the FILE extra instead of FROM_URI.
      String fromUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
      if (fromUri != null && fromUri.length() > 0) {
        if (fromUri.equals(activity.getCurrentFileUrl())) {
          String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
          if (statusString != null) {
            // valueOf accepts only an exact CacheStatus constant name; any other non-null string
            // throws IllegalArgumentException inside onReceive.
            CacheStatus status = CacheStatus.valueOf(statusString);

            activity.setStatusText(status);

            activity.updateDownloadMenuItems();
          }
        }
      }
    }
  }
}
