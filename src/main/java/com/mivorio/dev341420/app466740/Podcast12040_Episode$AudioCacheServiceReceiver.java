/*
 * Listens for audio-cache broadcasts and applies each one to the Podcast12040_Episode screen it
 * was built with, reading and writing that activity's package-visible fields directly. Every
 * branch except LOADED first compares the broadcast's URL extra with the activity's current file
 * URL and drops events about other tracks. Matching events update the status text, the download
 * progress bar and the download menu. A finished download with autoplay set also records the cache
 * state and starts playback through the activity's startAudioService. The activity creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast12040_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * The activity whose fields every branch reads and mutates; it is dereferenced without checks,
     * so it must not be null.
     */
    final Podcast12040_Episode episode;

    public Podcast12040_Episode$AudioCacheServiceReceiver(Podcast12040_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * Returns the bound audio service's position only while that service is on fileUrl, otherwise
     * -1; an unbound service and a URL mismatch both give -1. getCurrentItem() is dereferenced
     * without a check, so it must return an item whenever the service is bound.
     */
    private int positionFor(String fileUrl)
    {
        if((episode.audioService == null) || !fileUrl.equals(episode.audioService.getCurrentItem().getUri())) return -1;
        return episode.audioService.getPosition();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // LOADED is the one action keyed on a file name rather than a URL: the menu is refreshed
        // only for this screen's cache file, the same name onStop saves under.
        if("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
            if((fileName != null) && (fileName.equals("Podcast12040_cache.dat")))
            {
                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            // The empty check matters because getCurrentFileUrl returns "" when no item is shown,
            // so an empty extra would otherwise match.
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                // The progress bar is looked up lazily and cached on the activity, so whichever
                // receiver reaches it first stores the reference; a missing view just skips hiding
                // it. Hiding it also lets the play button's click handler act again, since that
                // handler ignores clicks while the bar is visible.
                if(episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();

                // AUTOPLAY defaults to false, so a broadcast without it takes the DOWNLOADED
                // branch; ALREADY_IN_CACHE follows the same path as DOWNLOADED.
                if(intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false))
                {
                    // Play downloaded file
                    Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    // The label switches to playing before the service is even started, so it
                    // reads as playing while the service is still starting up.
                    episode.setStatus(CacheStatus.PLAYING);
                    // The cache record is written only when both the cache service and the
                    // playlist are available; fileUrl was already checked non-null above.
                    if((episode.audioCache != null) && (fileUrl != null) && (episode.playlist != null))
                    {
                        // -1 stands for an unbound service or a service on another track, in
                        // which case the state is stored without a position.
                        int pos = positionFor(fileUrl);
                        if(pos != -1)
                        {
                            episode.audioCache.putItem(fileUrl, pos, CacheStatus.PLAYING);
                        }
                        else
                        {
                            episode.audioCache.putItem(fileUrl, CacheStatus.PLAYING);
                        }
                    }
                    // The index to play comes from the activity's displayed track, not from the
                    // broadcast, which already matched that track's URL.
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    // Starts the service, and binds it when not yet bound; when already bound it
                    // only refreshes the progress bar.
                    episode.startAudioService(playIntent);
                }
                else
                {
                    episode.setStatus(CacheStatus.DOWNLOADED);
                    if((episode.audioCache != null) && (fileUrl != null) && (episode.playlist != null))
                    {
                        // Same position rule as the autoplay branch, but the state recorded is
                        // DOWNLOADED, which later hides the download and cancel menu items and
                        // shows delete.
                        int pos = positionFor(fileUrl);
                        if(pos != -1)
                        {
                            episode.audioCache.putItem(fileUrl, pos, CacheStatus.DOWNLOADED);
                        }
                        else
                        {
                            episode.audioCache.putItem(fileUrl, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                // The deleted status is shown at once; 4.5 seconds later it is replaced by
                // whatever state the cache reports for the playlist's current item.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if(episode.handler != null)
                {
                    episode.handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // Runs later on the activity's handler, so playlist and index are read
                            // at that moment; it uses the playlist's current index, which can
                            // differ from the displayed currentTrack, and refreshes only a remote
                            // item.
                            if(episode.playlist != null && episode.playlist.getCurrentIndex() != -1)
                            {
                                AudioItem item = episode.playlist.getItem(episode.playlist.getCurrentIndex());
                                if((item != null) && item.isRemote())
                                {
                                    episode.updateStatus(item.getUri());
                                }
                            }
                        }
                    }, 4500);
                }

                // Let the user know the download has been deleted
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                // A non-empty error message is shown inside the error_message format string; an
                // absent or empty one falls back to the generic ERROR label.
                String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if((message != null) && (message.length() > 0))
                {
                    episode.setStatusText(context.getString(R.string.error_message, message));
                }
                else
                {
                    episode.setStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadMenu();
            }
        }
        else if("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            String fileUrl = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
            if((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentFileUrl())))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
                if(statusName != null)
                {
                    // valueOf throws IllegalArgumentException unless the STATUS extra is the exact
                    // name of a CacheStatus constant, so senders must use the enum's name.
                    CacheStatus status = CacheStatus.valueOf(statusName);
                    episode.setStatus(status);
                    episode.updateDownloadMenu();
                }
            }
        }
    }
}
