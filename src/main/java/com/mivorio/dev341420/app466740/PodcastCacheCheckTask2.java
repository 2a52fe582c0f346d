/*
 * Background pass that brings the podcast playlist's cache entries in line with storage and
 * playback state. doInBackground walks the playlist items in order. onPostExecute gets a Boolean
 * and calls notifyDataSetChanged on the list adapter only when it is true and the task was not
 * cancelled. Without a playlist or a cache service, the pass reports no change. Without an audio
 * service, it only clears downloaded flags whose file is gone.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheCheckTask2 extends AsyncTask {
   final Podcast12037 podcast;

   public PodcastCacheCheckTask2(Podcast12037 podcast) {
      this.podcast = podcast;
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      // doInBackground returns a non-null Boolean on every path, so this cast and unboxing get a
      // value.
      Boolean changed = (Boolean)result;
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   protected final Object doInBackground(Object ... params) {
      boolean changed;
      if(this.podcast.playlist != null && this.podcast.audioCacheService != null) {
         // Storage state is read once before the loop, so a mount change during the pass is seen
         // only on the next run.
         boolean storageAvailable = StorageHelper.isExternalStorageAvailable();
         boolean storageWritable = StorageHelper.isExternalStorageWritable();
         if(this.podcast.audioService != null) {
            boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            AudioItem currentItem;
            // When the service holds another playlist, AudioItem.empty() is compared in place of
            // the service's current item.
            if(samePlaylist) {
               currentItem = this.podcast.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.podcast.playlist.size();
            changed = false;

            // isCancelled is checked on each step, so a cancel ends the pass early. Writes already
            // made to the cache service are kept.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameItem(currentItem);
                  if(this.podcast.audioCacheService.hasKey(id)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(id);
                     // The downloaded flag is cleared unless storage is available and the track is
                     // cached file exists.
                     if(cacheItem.isCached() && !(storageAvailable && this.podcast.hasCachedFile(id))) {
                        this.podcast.audioCacheService.putBoolean(id, false);
                        changed = true;
                     }

                     CacheStatus status = cacheItem.getStatus();
                     // On writable storage, a queued remote enclosure is restarted with
                     // download. Live streams are left queued.
                     if(storageWritable && status == CacheStatus.QUEUED) {
                        if(item.isRemote() && !item.getTrackType().isLiveStream()) {
                           this.podcast.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.podcast.audioCacheService.putItem(id, CacheStatus.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item of the shared playlist gets its live status written. Because
                  // changed is set on each such write even when the status already matched, the
                  // list refreshes on every pass while playing or paused.
                  if(samePlaylist && isCurrent) {
                     if(this.podcast.audioService.isPlaying()) {
                        if(this.podcast.audioService.isStreaming()) {
                           this.podcast.audioCacheService.putItem(id, CacheStatus.STREAMING);
                           changed = true;
                        } else {
                           this.podcast.audioCacheService.putItem(id, CacheStatus.PLAYING);
                           changed = true;
                        }
                     } else if(this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.putItem(id, CacheStatus.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service, only the downloaded-flag cleanup runs, and stored statuses
            // are left as they are.
            int count = this.podcast.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.podcast.audioCacheService.hasKey(id)
                        && this.podcast.audioCacheService.getItem(id).isCached()
                        && !(storageAvailable && this.podcast.hasCachedFile(id))) {
                     this.podcast.audioCacheService.putBoolean(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // The flag is boxed so the raw AsyncTask Object result carries it to onPostExecute.
      return new Boolean(changed);
   }
}
