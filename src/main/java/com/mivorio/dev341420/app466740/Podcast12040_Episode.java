/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * download, cancel and delete it. In onStart the activity binds to an audio player service and an
 * audio cache service and registers three broadcast receivers; onStop undoes all of it, so
 * audioService and audioCache are null before the bind callbacks arrive and again after onStop.
 * The receivers feed service events back into the package-visible fields and UI helpers here.
 * playTrack chooses and displays the index held in currentTrack. playEpisode routes a play request
 * by item kind and cache state. The options and context menus follow the cache state through
 * updateDownloadMenu, onPrepareOptionsMenu and onCreateContextMenu.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast12040_Episode extends SherlockActivity
{
    /**
     * Index of this activity in the app's activity list, looked up once in onCreate; a negative
     * value makes the action bar fall back to the app name.
     */
    int appId = -1;

    /**
     * Cached lazily and shared with the receivers, which look it up on first use; while it is
     * visible, PlayClickListener ignores clicks on a selected track.
     */
    ProgressBar downloadProgress;
    /**
     * Cached seek bar, cleared in onStop so the view is looked up again; updateProgressBar
     * reassigns it on every call.
     */
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // Constants
    private static boolean downloadEnabled = true;
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean showShareMenu = false;

    /**
     * Playlist index currently displayed, -1 for none; set by playTrack and by restoring the saved
     * "Track" value in onCreate.
     */
    int currentTrack = -1;
    private TextView statusText;

    /**
     * Play mode used by the play button and the context menu's play entry; onStart overwrites it
     * with the preference default on every start.
     */
    PlayMode playerType = PlayMode.STREAM;

    // Audio service connection stuff
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together let onStart bind only when no bind is complete or
     * pending, and let onStop unbind whenever either is set.
     */
    boolean serviceBound;
    private boolean serviceBinding;

    // Cache service connection stuff
    AudioCacheService audioCache;
    boolean cacheBound;
    /**
     * Same bound and pending pair as for the audio service, used for the cache connection.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    // Receivers
    private Podcast12040_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast12040_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast12040_Episode$AudioCacheServiceReceiver cacheReceiver;
    // Playlist
    Playlist playlist;

    // Handlers
    final Handler handler = new Handler();

    // Listeners...

    private final class PlayClickListener implements OnClickListener
    {

        /**
         * Clicks are ignored while the download bar is visible, unless no track is selected. If
         * the playlist is missing or has no item at currentTrack, the current playlist is reloaded
         * from the manager and the track redisplayed before playing with the preferred mode.
         */
        public final void onClick(View v)
        {
            if((currentTrack == -1) || (downloadProgress == null || downloadProgress.getVisibility() != View.VISIBLE))
            {
                if((playlist == null) || (playlist.getItem(currentTrack) == null))
                {
                    playlist = Podcast12040_PlaylistManager.getCurrentPlaylist();
                    playTrack(currentTrack);
                }

                playEpisode(playerType);
            }
        }
    }

    private OnClickListener playClickListener = new PlayClickListener();
    private final class PauseClickListener implements OnClickListener
    {
        public final void onClick(View v)
        {
            // Pauses only when the service holds this playlist at the displayed index, so pause
            // does nothing while another track is loaded.
            if((audioService != null) && (playlist != null) && isPlayingCurrentTrack())
            {
                pausePlayback();
            }
        }
    }

    private OnClickListener pauseClickListener = new PauseClickListener();

    // Service connection...
    private ServiceConnection audioConnection = new ServiceConnection()
    {

        // The reference is taken only from a ServiceBinder, but the flags are updated either way
        // so onStop still unbinds.
        public final void onServiceConnected(ComponentName className, IBinder binder)
        {
            if(binder instanceof ServiceBinder)
            {
                audioService = (AudioService)((ServiceBinder)binder).getService();
                // Refreshing here fills in the seek bar, times and buttons as soon as the service
                // reference is available.
                updateProgressBar();
            }

            serviceBinding = false;
            serviceBound = true;
        }

        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBinding = false;
            serviceBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {

        public final void onServiceConnected(ComponentName className, IBinder binder)
        {
            if(binder instanceof ServiceBinder)
            {
                audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
                // Status, saved position and download menu all read from audioCache, so they show
                // their defaults until this refresh runs after the bind.
                updateStatus(getCurrentFileUrl());
                updateProgressFor(getCurrentFileUrl());
                updateDownloadMenu();
            }

            cacheServiceBinding = false;
            cacheServiceBound = true;
        }

        public final void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBinding = false;
            cacheServiceBound = false;
        }
    };

    /**
     * Repeating progress refresh driven by ProgressTimerTask; startProgressTimer starts it and
     * stopProgressTimer cancels it.
     */
    private DelayedRunner progressTimer = new DelayedRunner(new ProgressTimerTask());
    private final class ProgressTimerTask implements Runnable
    {
        /**
         * Refreshes unless the service is stopped, then reschedules itself through
         * startProgressTimer, which starts the timer only once timeCurrent has been looked up.
         */
        public final void run()
        {
            if((audioService != null) && (audioService.getPlaybackState() != PlaybackState.Stopped))
            {
                updateProgressBar();
            }

            startProgressTimer();
        }
    }

    /**
     * Posted on the seek bar one second ahead by updateProgressBar while playing; it refreshes
     * only while the displayed track is the one loaded, so the two keep each other going until
     * playback stops or the track changes.
     */
    Runnable progressUpdater = new ProgressUpdater();
    private final class ProgressUpdater implements Runnable
    {
        public final void run()
        {
            if((audioService != null) && isPlayingCurrentTrack())
            {
                updateProgressBar();
            }
        }
    }

    /*
    Convenience methods
    */

    // Helper method to reduce unnecessary View.findViewById calls
    final SeekBar getSeekBar()
    {
        if(seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    // If cacheStatus is CacheStatus.NONE, return defaultStatus instead
    final CacheStatus resolveStatus(String fileUrl, CacheStatus defaultStatus)
    {
        // An unbound cache counts as NONE. For example, with defaultStatus PLAYING, a cached state
        // DOWNLOADED is returned as is, while NONE gives PLAYING.
        CacheStatus s = (audioCache != null ? audioCache.getItemState(fileUrl) : CacheStatus.NONE);
        if(s == CacheStatus.NONE) return defaultStatus;

        return s;
    }

    // UI methods
    void setStatus(final CacheStatus status)
    {
        if(statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
        {
            // STOPPED and READY clear the text; every other state shows its label.
            if((status == CacheStatus.STOPPED) || status == CacheStatus.READY)
            {
                statusText.setText("");
            }
            else
            {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing while the cache is unbound, so the previous text stays.
     */
    final void updateStatus(String fileName)
    {
        if(audioCache != null)
        {
            CacheStatus s = audioCache.getItemState(fileName);
            setStatus(s);
        }
    }

    void updatePlayButtons(boolean playing)
    {
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null) buttonsView = findViewById(R.id.buttons);

        if(buttonsView != null)
        {
            // The whole buttons area switches between the pause and play handlers to match
            // whichever button is visible.
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if(playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if(pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Download and cancel are shown only for remote tracks that are not fully cached, delete only
     * for remote tracks that are. Each item changes only when its visibility differs, so
     * invalidateOptionsMenu runs at most once and only when something changed. Without cache or
     * playlist, all three items are hidden.
     */
    final void updateDownloadMenu()
    {
        boolean update = false;

        if((audioCache != null) && (playlist != null))
        {
            String fileName = getCurrentFileUrl();
            AudioItem i = playlist.getItem(currentTrack);
            // A track counts as streaming when it is remote and the cache holds no ready copy, so
            // asset and local items never show download or cancel.
            boolean streaming = ((i != null) && i.isRemote() && (!audioCache.isReady(fileName)));

            if(downloadItem != null)
            {
                boolean b = downloadItem.isVisible();
                boolean c = (streaming && (isDownloadable(fileName)));

                if(b != c)
                {
                    downloadItem.setVisible(c);
                    update = true;
                }
            }

            if(cancelDownloadItem != null)
            {
                boolean b = cancelDownloadItem.isVisible();
                // Cancel is tied here to the DOWNLOADING state only, while onPrepareOptionsMenu
                // also shows it for QUEUED.
                boolean c = (streaming && (audioCache != null ? audioCache.getItemState(fileName) == CacheStatus.DOWNLOADING : false));

                if(b != c)
                {
                    cancelDownloadItem.setVisible(c);
                    update = true;
                }
            }

            if(deleteItem != null)
            {
                boolean b = deleteItem.isVisible();
                boolean c = (i.isRemote() && (audioCache.isReady(getCurrentFileUrl())));

                if(b != c)
                {
                    deleteItem.setVisible(c);
                    update = true;
                }
            }
        }
        else
        {
            if((downloadItem != null) && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                update = true;
            }
            if((cancelDownloadItem != null) && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                update = true;
            }
            if((deleteItem != null) && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                update = true;
            }
        }

        if(update) invalidateOptionsMenu();
    }

    final void updateGotoMenuItem()
    {
        if(gotoTrackItem != null)
        {
            boolean b = gotoTrackItem.isVisible();
            // Visible only while the service holds this playlist and the playlist's current index
            // differs from the displayed track.
            boolean c = ((audioService != null) && (currentTrack != -1) && (isCurrentPlaying()) && (((playlist != null) && (playlist.getCurrentIndex() != currentTrack))));

            if(b != c)
            {
                gotoTrackItem.setVisible(c);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTimeTotal(final String text)
    {
        if(timeTotal == null) timeTotal = (TextView)findViewById(R.id.time_total);
        if(timeTotal != null) timeTotal.setText(text);
    }

    final void setTimeCurrent(final String text)
    {
        if(timeCurrent == null) timeCurrent = (TextView)findViewById(R.id.time_current);
        if(timeCurrent != null) timeCurrent.setText(text);
    }

    final void setStatusText(String text)
    {
        if(statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) statusText.setText(text);
    }

    final void updateProgressFor(String fileName)
    {
        if(audioCache != null)
        {
            // A saved position of 0 or less leaves the seek bar as it is.
            int i = audioCache.getInt(fileName);
            if((i > 0) && (getSeekBar() != null))
            {
                seekBar.setProgress(i);
                setTimeCurrent(TimeFormatter.formatMillis(i));
            }
        }
    }

    final void updateProgressBar()
    {
        // Always looks the seek bar up again and stores it in the field; returns early when the
        // view is missing or the service is unbound.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if((seekBar == null) || (audioService == null)) return;
        // The service's track counts as this one only when it holds the same playlist and is at
        // currentTrack.
        boolean isCurrentTrack = (((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.getCurrentIndex() == currentTrack));

        // While that track is prepared, the service's duration and position drive the bar;
        // otherwise the bar shows the position saved in the cache for the displayed item, or 0.
        if((audioService.isPrepared()) && (isCurrentTrack))
        {
            // The range is in milliseconds, matching getPosition; playTrack sets the same scale
            // from seconds times 1000.
            seekBar.setMax(audioService.getDuration());

            int pos = audioService.getPosition();
            if(pos > 0)
            {
                seekBar.setProgress(pos);
                setTimeCurrent(TimeFormatter.formatMillis(pos));
            }
            else
            {
                seekBar.setProgress(0);
                setTimeCurrent("0:00");
            }

            int dur = audioService.getDuration();
            if(dur > 0)
            {
                setTimeTotal(TimeFormatter.formatMillis(dur));
            }
            else
            {
                setTimeTotal("0:00");
            }

            if(audioService.isPlaying())
            {
                // Schedules progressUpdater one second later; it calls back into this method, so
                // the loop runs as long as playback continues.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
        else
        {
            AudioItem i = (playlist != null) ? playlist.getItem(currentTrack) : null;

            if((audioCache != null) && (i != null))
            {
                int pos = audioCache.getInt(i.getUri());
                if(pos > 0)
                {
                    seekBar.setProgress(pos);
                    setTimeCurrent(TimeFormatter.formatMillis(pos));
                }
                else
                {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
            }
            else
            {
                seekBar.setProgress(0);
            }
        }

        // A fresh seek listener replaces the previous one on every refresh.
        seekBar.setOnSeekBarChangeListener(new Podcast12040EpisodeSeekListener(this));
        // Pause is shown only while the service is playing this exact track.
        updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
    }

    final void resetProgress()
    {
        if(seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) seekBar.setProgress(0);

        setTimeCurrent("0:00");
    }

    final void stopProgressTimer()
    {
        if(progressTimer != null) progressTimer.cancel();
    }

    final void startProgressTimer()
    {
        // Does nothing until timeCurrent has been looked up by setTimeCurrent or a receiver; each
        // successful start also makes the elapsed time visible.
        if((progressTimer != null) && (timeCurrent != null))
        {
            progressTimer.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /*
    Get helpers...
    */

    final String getCurrentFileUrl()
    {
        AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
        // Returns "" instead of null when there is no playlist or no item at currentTrack, so
        // callers can call equals on it; the URL checks elsewhere reject empty strings before
        // comparing.
        return item != null ? item.getUri() : "";
    }

    private boolean isQueuedOrDownloading(final String fileUrl)
    {
        if(audioCache == null) return false;
        CacheStatus s = audioCache.getItemState(fileUrl);
        // Feeds the cancel entries of the context menu and onPrepareOptionsMenu, which accept both
        // QUEUED and DOWNLOADING.
        return ((s == CacheStatus.QUEUED) || (s == CacheStatus.DOWNLOADING));
    }

    private int getPlaybackPosition()
    {
        // The seek bar's progress is the position a play request starts from, so a drag or a saved
        // position carries into SEEK_TO.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /*
    Is...
    */

    final boolean isCurrentFile(String fileUrl)
    {
        // Null and empty names never match, even when there is no current item and the current URL
        // is also "".
        if((fileUrl != null) && (fileUrl.length() > 0)) return fileUrl.equals(getCurrentFileUrl());
        else return false;
    }

    private boolean isDownloadable(String fileUrl)
    {
        if((audioCache == null)) return false;
        CacheStatus s = audioCache.getItemState(fileUrl);
        // Any state other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allows a download,
        // including NONE; an unbound cache allows none.
        return ((s != CacheStatus.QUEUED) && (s != CacheStatus.DOWNLOADING) && (s != CacheStatus.DOWNLOADED) && (s != CacheStatus.PLAYING));
    }

    private boolean isPlayingCurrentTrack()
    {
        // True when the service holds this playlist and is at currentTrack, whether or not it is
        // actually playing.
        return ((audioService != null) && ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.getCurrentIndex() == currentTrack));
    }

    private boolean isCurrentPlaying()
    {
        // Unlike isPlayingCurrentTrack, this ignores the track index and only requires the service
        // to hold this playlist.
        return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /*
    Activity-specific methods
    */

    // StartService with specified intent and bind if not already bound
    void startAudioService(Intent intent)
    {
        // A started service keeps running after the activity unbinds in onStop. Binding with the
        // same intent delivers the reference through audioConnection; when already bound, only the
        // progress display is refreshed.
        startService(intent);
        if(!serviceBound)
        {
            serviceBinding = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        else
        {
            updateProgressBar();
        }
    }

    /**
     * Routes a play request by item kind. Resources and local files play directly. Remote items
     * play from the cache if ready, stream in STREAM mode, and otherwise queue a download.
     * Live streams and invalid indexes do nothing.
     */
    private void playEpisode(PlayMode mode)
    {
        // A missing playlist or invalid index returns before the service is touched.
        if((playlist == null) || (!playlist.isValidIndex(currentTrack))) return;

        if(audioService != null)
        {
            // The bound service receives this playlist and is marked active before any PLAY intent
            // below, whose TRACK_INDEX is an index into it.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setActive(true);
        }

        AudioItem i = playlist.getItem(currentTrack);
        if(i != null)
        {
            if(i.isAsset() || i.isLocalFile())
            {
                Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                // The seek-bar position is sent as SEEK_TO and saved in the cache under the item's
                // URI, so both agree on where playback resumes.
                int pos = getPlaybackPosition();
                intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
                if(audioCache != null) audioCache.putInt(i.getUri(), pos);

                setStatus(CacheStatus.PLAYING);

                startAudioService(intent);
            }
            else if(i.isLiveStream())
            {
                // Noop...
            }
            else if(i.isRemote())
            {
                if(audioCache != null)
                {
                    if(audioCache.isReady(i.getUri()))
                    {
                        Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                        int pos = getPlaybackPosition();
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
                        audioCache.putInt(i.getUri(), pos);

                        // If the service is already on this file and still streaming it, the label
                        // stays STREAMING even though a cached copy is ready.
                        boolean buffering = ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())));
                        if((buffering) && (audioService.isStreaming()))
                        {
                            setStatus(CacheStatus.STREAMING);
                        }
                        else
                        {
                            setStatus(CacheStatus.PLAYING);
                        }

                        startAudioService(intent);
                    }
                    else if(mode == PlayMode.STREAM)
                    {
                        // Not cached and in STREAM mode: plays straight from the remote URI; the
                        // label is PLAYING only when the service already reports a local file for
                        // this track.
                        Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                        int pos = getPlaybackPosition();
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
                        audioCache.putInt(i.getUri(), pos);

                        boolean streaming = (audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri());
                        if((streaming) && (audioService.isPlayingLocalFile()))
                        {
                            setStatus(CacheStatus.PLAYING);
                        }
                        else
                        {
                            setStatus(CacheStatus.STREAMING);
                        }

                        startAudioService(intent);
                    }
                    else if(isDownloadable(i.getUri()))
                    {
                        // Not cached and not in STREAM mode: the position is saved, then a
                        // download is queued with the same arguments as context entry 11.
                        String fileName = i.getUri();

                        if((fileName != null) && (fileName.length() > 0))
                        {
                            // Downloads need external storage; without it only a toast is shown
                            // and nothing is queued.
                            if(StorageHelper.isExternalStorageAvailable())
                            {
                                audioCache.putInt(i.getUri(), getPlaybackPosition());
                                // A false result means the cache could not start the download,
                                // reported with a toast.
                                if(!audioCache.download(fileName, false, true))
                                {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    void playTrack(int index)
    {
        // A missing playlist or item leaves currentTrack unchanged, so the receivers keep
        // comparing against the previous track.
        if(playlist == null) return;
        AudioItem item = playlist.getItem(index);
        if(item == null) return;

        // currentTrack is set before any display update because every helper called below reads it
        // through getCurrentFileUrl.
        currentTrack = index;
        String title = item.getTitle();
        String desc = item.getDescription();
        String date = "";
        String artist = (item.getArtist() != null) ? item.getArtist() : "";

        // Parse/format date string if present
        if((item.getDate() != null) && (item.getDate().length() > 0))
        {
            Date d = DateParser.parse(item.getDate());
            Date n = new Date();

            if(d != null)
            {
                // A parsed date is shown relative to now at minute resolution with abbreviated
                // units and month; a string that does not parse is shown as given.
                date = DateUtils.getRelativeTimeSpanString(d.getTime(), n.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else
            {
                date = item.getDate();
            }
        }

        TextView tv = (TextView)findViewById(R.id.title_text);
        if(tv != null) tv.setText(title);

        tv = (TextView)findViewById(R.id.track_text);
        if((currentTrack != -1) && (playlist != null))
        {
            // The track line is 1-based: index 0 in a 12-item playlist passes 1 and 12 to the
            // x_of_y string.
            String text = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

            if(tv != null)
            {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(tv != null) tv.setVisibility(View.GONE);
        }

        tv = (TextView)findViewById(R.id.date_text);
        if((date != null) && (date.length() > 0))
        {
            if(tv != null)
            {
                tv.setText(date);
                tv.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(tv != null) tv.setVisibility(View.GONE);
        }

        tv = (TextView)findViewById(R.id.description_text);
        if(tv != null)
        {
            if(desc != null)
            {
                tv.setText(desc);
            }
            else
            {
                tv.setText(getString(R.string.no_description));
            }
        }

        TextView label = (TextView)findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        TextView tv2 = (TextView)findViewById(R.id.artist_text);
        // artist is "" when the item has none, which hides the heading, the divider line and the
        // text together.
        if(artist.length() > 0)
        {
            if(label != null) label.setVisibility(View.VISIBLE);
            if(line != null) line.setVisibility(View.VISIBLE);
            if(tv2 != null)
            {
                tv2.setText(artist);
                tv2.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(label != null) label.setVisibility(View.GONE);
            if(line != null) line.setVisibility(View.GONE);
            if(tv2 != null) tv2.setVisibility(View.GONE);
        }

        updateStatus(item.getUri());
        updateProgressFor(item.getUri());
        // The item's duration is in seconds and the seek bar works in milliseconds, so 1800 s
        // gives a maximum of 1800000; a duration of 0 or less keeps the previous total and range.
        int duration = item.getDuration();
        if(duration > 0)
        {
            setTimeTotal(TimeFormatter.formatSeconds(duration));
            if(getSeekBar() != null) seekBar.setMax(duration * 1000);
        }

        // Menu items are refreshed after the status, since both read the new currentTrack and the
        // cache state.
        updateGotoMenuItem();
        updateDownloadMenu();

        // With the service bound, buttons and status follow its current playback state using the
        // same per-state rules as the STATE_CHANGED broadcast handler.
        if(audioService != null)
        {
            boolean playing = audioService.isPlaying();
            updatePlayButtons(playing);

            PlaybackState s = audioService.getPlaybackState();
            if(s == PlaybackState.Playing)
            {
                updateProgressBar();
                startProgressTimer();
                setStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
            }
            else if(s == PlaybackState.Paused)
            {
                stopProgressTimer();
                setStatus(CacheStatus.PAUSED);
            }
            else if(s == PlaybackState.Stopped)
            {
                resetProgress();
                startProgressTimer();
                setStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
            }
            else if(s == PlaybackState.Preparing)
            {
                startProgressTimer();

                if(playlist != null)
                {
                    AudioItem i = playlist.getItem(currentTrack);
                    if(i != null)
                    {
                        boolean streaming = i.isRemote() && (audioCache == null || !audioCache.isReady(i.getUri()));
                        if(streaming)
                        {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        String title2 = "Podcast (" + UiHelper.getActivityTitle(this, appId) + ")";
    }

    /*
    Static utility methods
    */
    private static void addMenuItem(ContextMenu menu, int id, int itemTextResourceId)
    {
        // Adds the entry only when its id is not present yet, so the same id never appears twice.
        if(menu.findItem(id) == null) menu.add(0, id, 0, itemTextResourceId);
    }

    /*
    Lifecycle methods...
    */

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Ids 11 to 19 are the entries added in onCreateContextMenu. Download and delete fall back
        // to an intent to the cache service when it is not bound, while cancel then does nothing.
        switch(item.getItemId())
        {
            // Download and play passes true as the third argument, or AUTOPLAY true in the intent;
            // 12 is the same request with false.
            case 11:
                if(audioCache != null)
                {
                    audioCache.download(getCurrentFileUrl(), false, true);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                    startService(intent);
                }
                return true;
            case 12:
                if(audioCache != null)
                {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                if(audioCache != null) audioCache.cancelDownload(getCurrentFileUrl());
                return true;
            case 14:
                playEpisode(PlayMode.STREAM);
                return true;
            case 15:
                playEpisode(playerType);
                return true;
            case 16:
                if(isPlayingCurrentTrack())
                {
                    pausePlayback();
                }
                return true;
            case 17:
                if(isCurrentPlaying())
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                if(isCurrentPlaying())
                {
                    // Rewind seeks the service to 0 and saves 0 for the playlist's current item,
                    // but moves the visible bar only when that item is the displayed track.
                    audioService.seekTo(0);

                    if(audioCache != null)
                    {
                        AudioItem playingItem = (playlist != null ? playlist.getCurrentItem() : null);
                        if(playingItem != null)
                        {
                            audioCache.putInt(playingItem.getUri(), 0);
                        }
                    }

                    if(getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                return true;
            case 19:
                if(audioCache != null)
                {
                    audioCache.deleteCached(getCurrentFileUrl());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up layout, click handlers, context-menu registration and the action bar; a track is
     * displayed here only in the cases checked below, otherwise onStart displays it after loading
     * the playlist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast12040);

        // Parse/apply status text color
        {
            TextView statusText = (TextView)findViewById(R.id.status_text);
            if(statusText != null)
            {
                try
                {
                    // The fixed color string is parsed at runtime; if parsing throws, the layout's
                    // own color stays.
                    statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                }
                catch(IllegalArgumentException x)
                {
                    // Ignore
                }
            }
        }

        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            // Play, pause and the buttons area all open the context menu built in
            // onCreateContextMenu on a long press.
            registerForContextMenu(playButton);
        }

        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if(appId == -1)
        {
            // appId starts at -1, so the lookup runs once per instance.
            appId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12040");
        }

        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            UiHelper.setupActionBar(ab, true, styleHelper.getResourceId(this, "button_grid"));

            if(appId >= 0)
            {
                UiHelper.setActionBarTitle(ab, UiHelper.getActivityTitle(this, appId));
            }
            else
            {
                UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
            }
        }

        View bg = findViewById(R.id.background_frosting);
        if(bg != null) bg.setBackgroundColor(0x7F333333);

        // The saved "Track" index is restored; it is displayed here only if a playlist is already
        // set, otherwise onStart displays it once the playlist is loaded.
        if(savedInstanceState != null)
        {
            currentTrack = savedInstanceState.getInt("Track");
            if((playlist != null) && (currentTrack != -1)) playTrack(currentTrack);
        }

        // With a playlist but no restored track, the launch intent's TRACK_INDEX chooses the track
        // after the playlist is reloaded.
        if((playlist != null) && (currentTrack == -1))
        {
            Intent i = getIntent();
            if(i != null)
            {
                int trackIndex = i.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast12040_PlaylistManager.getCurrentPlaylist();
                playTrack(trackIndex);
            }
        }

        LifecycleHelper.onCreate(this);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without the cache or a playlist the menu gets only its header.
        if(audioCache == null || playlist == null) return;
        AudioItem i = playlist.getItem(currentTrack);
        // Remote items without a ready copy get the download, cancel and stream entries; other
        // items get play, pause and stop depending on the bound service.
        boolean streaming = ((i != null) && i.isRemote() && !audioCache.isReady(getCurrentFileUrl()));

        if(streaming)
        {
            if(downloadEnabled && isDownloadable(getCurrentFileUrl()))
            {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if(isQueuedOrDownloading(getCurrentFileUrl()))
            {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            String fileUrl = getCurrentFileUrl();
            boolean playable = false;
            if(audioCache != null)
            {
                CacheStatus s = audioCache.getItemState(fileUrl);
                // Stream is offered only when the cache state is none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED.
                playable = ((s != CacheStatus.STREAMING) && (s != CacheStatus.DOWNLOADING) && (s != CacheStatus.DOWNLOADED) && (s != CacheStatus.PLAYING) && (s != CacheStatus.PAUSED));
            }

            if(playable)
            {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            if(isPlayingCurrentTrack() && (audioService.isPlaying()))
            {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            // Stop appears for the displayed track while it is playing or paused.
            if(isPlayingCurrentTrack() && (audioService.isPlaying() || (audioService.isPaused())))
            {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        else if(audioService != null)
        {
            if(!isPlayingCurrentTrack() || (!audioService.isPlaying()))
            {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if(isPlayingCurrentTrack() && (audioService.isPlaying()))
            {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if(isPlayingCurrentTrack() && (audioService.isPlaying() || (audioService.isPaused())))
            {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        else
        {
            if(!isPlayingCurrentTrack() || !audioService.isPlaying())
            {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
        }

        // Rewind needs a position above zero on the cached seek bar.
        if((seekBar != null) && (seekBar.getProgress() > 0))
        {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // Delete is offered whenever the cache holds a ready copy of the displayed file, remote or
        // not.
        if(audioCache.isReady(getCurrentFileUrl()))
        {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            case 0:
                // Dialog id 0 is the about dialog; other ids go to the superclass.
                return AboutDialogHelper.createAboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.podcast_episode_options_menu, menu);

        // The items are kept in fields so updateDownloadMenu and updateGotoMenuItem can change
        // their visibility later; those methods skip any item that is still null.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(showShareMenu)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if(provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");

                    String shareText = "";

                    if(playlist != null)
                    {
                        AudioItem item = playlist.getItem(currentTrack);
                        if(item != null)
                        {
                            String episodeText = item.getTitle();

                            String showName = item.getArtist();
                            String showSubtitle = item.getAlbum();
                            String showDate = item.getDate();

                            boolean hasShowName = ((showName != null) && (showName.length() > 0));
                            boolean hasShowSubtitle = ((showSubtitle != null) && (showSubtitle.length() > 0));
                            boolean hasShowDate = ((showDate != null) && (showDate.length() > 0));

                            // When any of artist, album or date is non-empty, the title is
                            // followed by a part in parentheses built from them.
                            if(hasShowName || hasShowSubtitle || hasShowDate)
                            {
                                episodeText += " (";
                                if(hasShowName)
                                {
                                    episodeText += showName;
                                    if(hasShowSubtitle) episodeText += ", " + showSubtitle;

                                    if(hasShowDate)
                                    {
                                        Date d = DateParser.parse(showDate);
                                        if(d != null) episodeText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                else if(hasShowSubtitle)
                                {
                                    episodeText += showSubtitle;

                                    if(hasShowDate)
                                    {
                                        Date d = DateParser.parse(showDate);
                                        if(d != null) episodeText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                if(hasShowDate)
                                {
                                    Date d = DateParser.parse(showDate);
                                    if(d != null) episodeText += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }

                                episodeText += ")";
                            }

                            // The item's URI follows the text so the share carries the episode
                            // link; with no playlist the activity title is shared instead.
                            shareText = episodeText + " " + item.getUri();
                        }
                    }
                    else
                    {
                        shareText = getTitle().toString();
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text is wrapped in the listening_to string before being set on the share
                    // provider.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Items common to the app's screens are added after the screen's own.
        UiHelper.addCommonMenuItems(mi, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the Activity is no longer needed prior to being removed from the Activity
     * stack.
     */
    @Override
    protected void onDestroy()
    {
        // The lifecycle helper is notified before the superclass, unlike onResume and onStart,
        // where the superclass runs first.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            // setIntent makes later getIntent calls see the new TRACK_INDEX; the playlist is
            // replaced only when the manager returns one.
            setIntent(intent);
            Playlist pl = Podcast12040_PlaylistManager.getCurrentPlaylist();
            if(pl != null) playlist = pl;

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // A missing TRACK_INDEX (-1) keeps the track already shown.
            if(trackIndex != -1) playTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            // The same rewind as context entry 18.
            case R.id.rewind:
                if(isCurrentPlaying())
                {
                    audioService.seekTo(0);

                    if(audioCache != null)
                    {
                        AudioItem playingItem = (playlist != null ? playlist.getCurrentItem() : null);
                        if(playingItem != null)
                        {
                            audioCache.putInt(playingItem.getUri(), 0);
                        }
                    }

                    if(getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                return true;
            case R.id.goto_current_track:
                // Jumps to the playlist's current index, with a toast when there is no current
                // index or no playlist.
                if(playlist != null)
                {
                    int index = playlist.getCurrentIndex();
                    if(index != -1)
                    {
                        playTrack(index);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // The same request as context entry 12: download without autoplay, through the service
            // or an intent.
            case R.id.download:
                if(audioCache != null)
                {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if(audioCache != null) audioCache.cancelDownload(getCurrentFileUrl());
                return true;
            // The STOP intent goes out only while the service holds this playlist, whatever track
            // it is on.
            case R.id.stop:
                if(isCurrentPlaying())
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.delete:
                if(audioCache != null)
                {
                    audioCache.deleteCached(getCurrentFileUrl());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            default:
                if(UiHelper.handleMenuItem(this, item)) return true;
                else return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        {
            // Recomputes every item's visibility each time the menu is prepared, unlike
            // updateDownloadMenu, which changes only items whose visibility differs.
            if(gotoTrackItem != null)
            {
                if((playlist != null) && (audioService != null))
                {
                    // Goto is visible when the service holds this playlist and the playlist's
                    // current index is set and differs from the displayed track.
                    boolean isCurrentPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                    int playingTrackIndex = playlist.getCurrentIndex();
                    gotoTrackItem.setVisible(isCurrentPlaylistPlaying && playingTrackIndex != -1 && playingTrackIndex != currentTrack);
                }
                else
                {
                    gotoTrackItem.setVisible(false);
                }
            }

            // Download needs isDownloadable, cancel covers QUEUED as well as DOWNLOADING, and
            // delete needs a ready copy of a remote item.
            if(downloadEnabled && audioCache != null && playlist != null)
            {
                String fileUrl = getCurrentFileUrl();
                AudioItem currentItem = playlist.getItem(currentTrack);
                boolean streaming = ((currentItem != null) && currentItem.isRemote() && (!audioCache.isReady(fileUrl)));

                if(downloadItem != null) downloadItem.setVisible(streaming && (isDownloadable(fileUrl)));
                if(cancelDownloadItem != null) cancelDownloadItem.setVisible(streaming && (isQueuedOrDownloading(fileUrl)));
                if(deleteItem != null) deleteItem.setVisible(currentItem.isRemote() && (audioCache.isReady(getCurrentFileUrl())));
            }
            else
            {
                if(downloadItem != null) downloadItem.setVisible(false);
                if(cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
                if(deleteItem != null) deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the track index is saved; the playlist itself is reloaded from the playlist manager
        // in onStart.
        savedInstanceState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        // The playlist is taken from the playlist manager whenever this instance has none.
        if(playlist == null)
        {
            // Restore playlist
            playlist = Podcast12040_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast12040_PlaylistManager.getCurrentPlaylist();
        }

        // An already selected track is redisplayed; otherwise the launch intent's TRACK_INDEX is
        // used, and -1 leaves nothing displayed.
        if(playlist != null)
        {
            if(currentTrack != -1)
            {
                playTrack(currentTrack);
            }
            else
            {
                Intent i = getIntent();
                if(i != null)
                {
                    int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1) playTrack(trackIndex);
                }
            }
        }

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // serviceBinding is set before bindService so a second onStart before the callback does
        // not bind twice.
        if(!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            // Binding with BIND_AUTO_CREATE creates the service without starting it; it is started
            // explicitly only through startAudioService when playback is requested.
            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound && !cacheServiceBinding)
        {
            // Bind cache service
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // and clears it, keeping registrations paired with onStop.
        if(audioServiceReceiver == null)
        {
            // Register broadcast receiver
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast12040_Episode$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }

        if(fileDownloaderReceiver == null)
        {
            // Register download service broadcast receiver
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast12040_Episode$FileDownloaderReceiver(this);
            if(fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
        }

        if(cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast12040_Episode$AudioCacheServiceReceiver(this);
            if(cacheReceiver != null) registerReceiver(cacheReceiver, filter);
        }

        // onStop cancels the timer, so it is started again here. It does nothing before the
        // first time display.
        startProgressTimer();

        // Refreshes the seek bar from the cache or the service; it returns early while the audio
        // service is not yet bound, and the bind callback refreshes it again.
        updateProgressBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // While bound, the cache list is saved directly; otherwise a SAVE_CACHE intent starts the
        // cache service to save it under the same file name.
        if(audioCache != null)
        {
            // Save list of downloaded tracks to local file
            audioCache.saveCache("Podcast12040_cache.dat");
        }
        else
        {
            // Start AudioCacheService if it's not running
            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12040_cache.dat");
            startService(intent);
        }

        // Unbinding also covers a bind still pending; references and flags are cleared so the next
        // onStart binds again.
        if(serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if(cacheServiceBound || cacheServiceBinding)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }

        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(fileDownloaderReceiver != null)
        {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if(cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The timer is cancelled after the receivers are gone; onStart starts it again.
        stopProgressTimer();

        statusText = null; // Forces the status text view to be looked up again
        seekBar = null; // Forces cached value in getSeekBar() to be null and to re-lookup reference

        LifecycleHelper.onStop(this);
    }

    /**
     * Records PAUSED in the cache before sending the PAUSE intent, under the same conditions as
     * isPlayingCurrentTrack.
     */
    final void pausePlayback()
    {
        if((audioService != null) && ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getCurrentIndex() == currentTrack))
        {
            if(audioCache != null)
            {
                audioCache.putItem(getCurrentFileUrl(), CacheStatus.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }
}
