/*
 * Shows a playlist of podcast episodes as a list and drives playback and downloading through two
 * bound services: an audio playback service and an audio cache service. The playlist comes from
 * one of two paths: built directly from resource arrays, or loaded or expanded by a playlist
 * manager service whose broadcasts hand over a new playlist. Each new playlist is synced into the
 * playback service and pushed into the list adapter. Clicks, context menu entries and options menu
 * entries become intents or direct calls on those services. Binding and broadcast receiver
 * registration happen in onStart and are undone in onStop. Scroll position, playback state, repeat
 * mode and the track info dialog contents are kept across pauses and restarts through preferences
 * and the instance state bundle.
 */
package com.mivorio.dev341420.app466740;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast12020 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Inflated body of dialog 2, kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read its scroll offset; stays null until onCreateDialog first builds
     * that dialog.
     */
    private View trackInfoView;
    /**
     * Track info values shown by dialog 2. Each is written to and read back from the instance
     * state bundle under a matching TrackInfo key. A null or empty value hides the heading,
     * divider line and text of its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info scroll view. It is captured in onSaveInstanceState only
     * while showingTrackInfo is set, and restored from the bundle with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. Context group 6 sets it before showing dialog 3, and
     * onPrepareDialog reads it to choose a task. If it is still set when the state is saved,
     * onCreate treats the next playlist load as a forced refresh.
     */
    AudioItem trackInfoItem;
    /**
     * Cache check task. startCacheCheck and the cache LOADED broadcast put a new task here, and
     * onStop cancels whatever task is stored.
     */
    PodcastCacheCheckTask trackInfoLoader;
    /**
     * Track info task started when dialog 3 is prepared; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when Playlist.isExpandable reports that the track resources must be expanded by the
     * playlist manager. In that case the playlist is loaded from a saved file, saved again in
     * onStop and reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh entry in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * List view state taken from the restore bundle, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * The refresh menu item, or null before the menu exists. showRefreshProgress can run earlier
     * than that, so refreshInProgress records the request and onCreateOptionsMenu replays it once
     * the item is found.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    /**
     * Dialog 2 is filled only while this is true. It is saved in the bundle, and when it comes
     * back true the next playlist load is forced to be fresh.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indexes in the click and context menu
     * paths.
     */
    private int listOffset;
    /**
     * The activity's playlist. It stays null until onCreate builds it or a playlist manager
     * broadcast delivers it, which is why most handlers check it first.
     */
    Playlist playlist;
    CacheStore playlistListener;
    /**
     * When true, the next refreshListAdapter call that has both a playlist and a service may start
     * the first track, and then clears the flag.
     */
    boolean needsListRefresh;
    private boolean retainingConfig;
    /**
     * Gates the download entries of the context menu for remote items that are not cached.
     */
    private static boolean sShowCacheIndicators = true;
    /**
     * Looks up the action bar icon's resource id by name in onCreate.
     */
    private static ThemeHelper sResourceHelper = new ThemeHelper();

    /**
     * A value of -1 means the theme has not been resolved yet; onCreate fills it in. It selects
     * the action bar theme and the title used as fallback share text.
     */
    int themeIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * Single toast reused by setRepeatMode, so fast repeated taps replace the text instead of
     * queueing new toasts.
     */
    private Toast toast = null;

    /**
     * Playback service reference, set through audioServiceConnection and cleared in onDestroy.
     * serviceBound and serviceBinding keep bindAudioService from binding twice, and onStop unbinds
     * when either flag is set.
     */
    AudioService audioService;
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Menu switches. The first three gate the ringtone, notification and alarm entries.
     * shareMenuEnabled adds the per-item share entry. shareActionEnabled chooses between a
     * ShareActionProvider on the options menu share item and removing that item.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean pendingStart = false;
    private ImageView backgroundImage;
    private String statusText;

    /**
     * Cache service reference, with bind flags handled the same way as the playback service's.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Broadcast receivers. onStart creates and registers each one only when its field is null, and
     * onStop unregisters it and nulls the field, so each is registered at most once per start.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Main thread handler. onPrepareDialog posts its error and reset runnables here, so they run
     * after the dialog preparation has returned.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation recorded in onCreate; it stays -1 when no default display is returned.
     */
    private int displayRotation = -1;

    /**
     * Seek bar that POSITION_CHANGED broadcasts update only while it is non-null; onStop clears
     * it.
     */
    SeekBar progressBar;
    /**
     * Looked up lazily by setCurrentTimeText and by the position broadcast handler.
     */
    TextView currentTimeView;
    /**
     * Looked up lazily by showStatusText. playTrack and onStop clear it so the next use finds the
     * view again.
     */
    private TextView trackTitleView;

    /**
     * Both connections are separate classes that receive this activity, so they can fill in the
     * service fields when binding completes.
     */
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
    private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection(this);

    private DelayedRunner trackProgressUpdater =
        new DelayedRunner(new PodcastBlinkRunnable(this));

    Runnable uiRefreshRunnable = new PodcastProgressUpdater(this);

    /**
     * Builds the share text for one item: the title, then artist, album and date in parentheses
     * joined by ", ", then a space and the URI, all formatted through R.string.listening_to. For
     * title "Ep 1", artist "Ann", album "Show" and no date, the inner text is "Ep 1 (Ann, Show) "
     * followed by the URI. With no title the URI alone is used, and a null item or empty URI gives
     * an empty inner text.
     */
    private String buildTrackLabel(AudioItem audioItem)
    {
        String s;

        if (audioItem != null)
        {
            String title = audioItem.getTitle();

            if ((title != null) && (title.length() > 0))
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getDate();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // The parenthesis is opened only when at least one of the three parts is present,
                // so a bare title gets no empty "()".
                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";

                    if (hasArtist)
                    {
                        title += artist;

                        if (hasAlbum)
                        {
                            title += ", " + album;
                        }

                        if (hasYear)
                        {
                            // The stored date string is parsed by DateParser and shown as an
                            // abbreviated date in the device's date format.
                            Date date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum)
                    {
                        title += album;

                        if (hasYear)
                        {
                            Date date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasYear)
                    {
                        Date date = DateParser.parse(year);
                        title += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                // The title was non-empty to reach this branch, so this space separates the label
                // from the URI.
                if (title.length() > 0)
                {
                    title = title + " ";
                }

                title += audioItem.getUri();

                s = title;
            }
            else
            {
                // No title: fall back to the URI, or to an empty string when the URI is empty or
                // null.
                title = audioItem.getUri();

                if ((title != null) && (title.length() > 0))
                {
                    s = audioItem.getUri();
                }
                else
                {
                    s = "";
                }
            }
        }
        else
        {
            s = "";
        }

        return getString(R.string.listening_to, s);
    }

    /**
     * Asks SetRingtoneService to install the item at the given playlist position as a ringtone,
     * notification or alarm sound. The checks run in order: external storage mounted, playlist
     * present, index valid, item not a live stream, and phone able to ring. A failed check shows a
     * long toast and sends nothing. The service reports back through the broadcasts that
     * SetRingtoneReceiver listens for.
     */
    private void setItemAsRingtone(int position,
                                   int type)
    {
        String status = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(status))
        {
            if (playlist != null)
            {
                AudioItem audioItem = (playlist.isValidIndex(position)) ?
                        playlist.getItem(position) :
                        null;

                if (audioItem != null)
                {
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        String message = getString(R.string.unable_to_set_live_stream,
                                                   getRingtoneTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        boolean canSetRingtone = true;

                        // PHONE_TYPE_NONE marks a device without a phone radio. It blocks only
                        // TYPE_RINGTONE, so notification and alarm sounds can still be set. When
                        // no TelephonyManager is returned the check passes.
                        TelephonyManager phone = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

                        if (phone != null)
                        {
                            switch (phone.getPhoneType())
                            {
                                case TelephonyManager.PHONE_TYPE_NONE:
                                    canSetRingtone = false;
                                    break;
                                case TelephonyManager.PHONE_TYPE_GSM:
                                case TelephonyManager.PHONE_TYPE_CDMA:
                                case TelephonyManager.PHONE_TYPE_SIP:
                                default:
                                    canSetRingtone = true;
                                    break;
                            }
                        }

                        if (!canSetRingtone && (type == RingtoneManager.TYPE_RINGTONE))
                        {
                            Toast.makeText(this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The item, the playlist folder and the ringtone type travel as
                            // extras, so the service can find the audio without access to this
                            // activity.
                            Intent service = new Intent(Podcast12020.this, SetRingtoneService.class);
                            service.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", audioItem);
                            service.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            service.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(service);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getRingtoneTypeLabel throws IllegalArgumentException for a type other than the three
            // RingtoneManager constants, before any toast is shown.
            String message = getString(R.string.unable_to_set_no_external_storage,
                                       getRingtoneTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the largest age
     * the saved copy may have. onCreate passes 0 when it wants fresh data and one day otherwise.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Podcast12020_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12020_playlist.json");
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Points the list at the current playlist. The first call creates the PlaylistAdapter; later
     * calls swap the playlist, and the cache store when bound, into the existing adapter. It then
     * restores the scroll position saved by savePlaybackState and may start playback once. A null
     * listView skips everything.
     */
    private void refreshListAdapter(ListView listView)
    {
        if (listView != null)
        {
            ListAdapter listAdapter = getListAdapter();

            if (listAdapter == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast12020));
            }
            else
            {
                PlaylistAdapter playlistAdapter = ((PlaylistAdapter)listAdapter);

                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);

                    if (audioCacheService != null)
                    {
                        // The cache store is replaced only while the cache service is bound;
                        // onStop sets it to null so the adapter stops reading from an unbound
                        // service.
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // getPreferences is this activity's own preferences file, the one savePlaybackState
            // writes. With nothing stored, index 0 and top 0 scroll to the start.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Auto-start runs only when needsListRefresh was set. It plays entry 0 when the
            // service is stopped, or when it is paused on a different playlist. The flag is
            // cleared either way, so it fires at most once per request.
            if (needsListRefresh && (playlist != null) && (audioService != null))
            {
                boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() ||
                    (audioService.isPaused() && !playlistMatch))
                {
                    playTrack(0);
                }

                needsListRefresh = false;
            }
        }
    }

    // Carries the audio service's current track and state over to a newly loaded playlist.
    private void syncPlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) &&
            (newPlaylist != null))
        {
            Playlist audioPlaylist = audioService.getPlaylist();

            if (audioPlaylist != null)
            {
                Playlist.logDebugInfo();

                // When the service already holds this activity's playlist object, no index lookup
                // is needed; only the playback state is copied below.
                if (audioPlaylist != playlist)
                {
                    // A different playlist in the service is left alone: returning here skips
                    // setPlaylist, so the new list does not replace unrelated playback.
                    if (!audioPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // Finds the new playlist's entry for the service's current track. The
                    // service's own index is used if it still points at its current item;
                    // otherwise the item is searched by identity and then by URI. Without a
                    // current item the index is -1.
                    int index = audioPlaylist.getCurrentIndex();

                    if (index == -1 ||
                        !AudioItem.isSameItem(audioPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();

                        if (audioItem != null)
                        {
                            index = newPlaylist.indexOfItem(audioItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // Also reached when the service has no playlist, which simply hands it the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI, so it returns false while the service is unbound even if the file
     * is on disk.
     */
    boolean cachedFileExists(String uri)
    {
        return (audioCacheService != null) &&
               (uri != null) &&
               (uri.length() > 0) &&
               new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Runs the cache check again, as the LOADED broadcast does. A check still running is
     * cancelled first.
     */
    final void startCacheCheck()
    {
        // The running task is cancelled before its reference is replaced, so only the newest check
        // is tracked and later cancelled by onStop.
        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
        }

        trackInfoLoader = new PodcastCacheCheckTask(this);
        trackInfoLoader.execute();
    }

    /**
     * Lazily finds and caches the time view; nothing happens when the layout has no time_current
     * view.
     */
    final void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist, and persists its enum name under
     * REPEAT_MODE. The repeat indicator handler in onClick reads that key back to choose the next
     * mode. A null or empty message shows no toast, which is how the options menu calls it.
     */
    private void setRepeatMode(RepeatMode newMode,
                               String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", newMode.name());
                // commit writes synchronously, so the next read of REPEAT_MODE in onClick sees the
                // new value.
                prefsEditor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            if ((message != null) && (message.length() > 0))
            {
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * The text is also stored in statusText, so onSaveInstanceState can save it and onCreate can
     * show it again after a restart.
     */
    private void showStatusText(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts playback of one position. It moves the playlist's current index, hands the playlist
     * to the service and sends the service's play action with TRACK_INDEX. When the cache service
     * stores a resume position for the item, that position is sent as SEEK_TO. The list adapter
     * must already be set, because its getItem is called directly. Nothing is sent when the item
     * or the service is null.
     */
    final void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        Intent intent;
        ListAdapter listAdapter;

        listAdapter = getListAdapter();

        AudioItem item = (AudioItem)listAdapter.getItem(position);

        if ((item != null) &&
            (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setActive(true);

            intent = new Intent(audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass());
            intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);

            if (audioCacheService != null)
            {
                // The cache service stores a resume position in milliseconds per URI. For example,
                // a stored 90000 adds SEEK_TO 90000 so playback resumes ninety seconds in, while a
                // negative value adds no extra.
                int ms = audioCacheService.getInt(item.getUri());

                if (ms >= 0)
                {
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", ms);
                }
            }

            startService(intent);

            // Dropping the cached title view makes the next showStatusText call look it up again.
            trackTitleView = null;

            // When not yet bound, the same play intent is used to bind, so later calls can use the
            // service directly.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display label for toasts; any other type throws.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String s;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return s;
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the playlist manager service.
     * An empty playlist with the same name and settings as onCreate uses is published through the
     * static setCurrentPlaylist holder, then the EXPAND request carries the four array ids and the
     * file to save to. The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast hides it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Podcast12020_PlaylistManager.class);
        // This local variable shadows the field, so the activity's playlist stays unchanged until
        // the EXPANDED broadcast replaces it. The shuffle mode comes from the current state
        // through getShuffleMode.
        Playlist playlist = (new PlaylistBuilder(this))
                .setName("Podcast12020/podcast_playlist_466740_341420_12020")
                .setAdvanceMode(AdvanceMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12020_Episode")
                .build();
        if (playlist != null)
        {
            Podcast12020_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12020_track_files);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12020_track_titles);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12020_track_descriptions);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12020_track_types);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12020_playlist.json");
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // When the builder returns null, the toast is shown and the list is redrawn with the
            // playlist already in use.
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Current shuffle mode, taken from the activity's playlist first, then from the playback
     * service, and SEQUENTIAL when neither exists.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffle = null;

        if (shuffle == null)
        {
            if (playlist != null)
            {
                shuffle = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                shuffle = audioService.getShuffleMode();
            }
            else
            {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    /**
     * Saves the scroll position as the first visible row and that row's pixel offset from the top,
     * plus the playlist's state and current index. If row 5 is first and scrolled up by 20 pixels,
     * it stores 5 and -20, which refreshListAdapter passes to setSelectionFromTop to reproduce the
     * same view. Called from onPause and before a manual refresh.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        // An empty list has no child view, so an offset of 0 is stored.
        int top = (child == null) ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);

                if (playlist != null)
                {
                    prefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * True when the service's playlist is the same playlist as this activity's. It does not look
     * at whether anything is playing. AudioServiceReceiver ignores every broadcast while this is
     * false.
     */
    final boolean isPlayingPlaylist()
    {
        return ((audioService != null) &&
                (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the plain text share intent. When the service is active, its now-playing text is used
     * (unless it equals the no_track string), followed by the current item's URI. Otherwise the
     * playlist's current item label is used. When both give nothing, the text falls back to
     * "listening to" plus the activity title.
     */
    private Intent createShareIntent()
    {
        String message = "";

        if ((audioService != null) &&
            (audioService.isActive()))
        {
            String nowPlaying = audioService.getNowPlayingText();

            if ((nowPlaying != null) &&
                (nowPlaying.length() > 0) &&
                !nowPlaying.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null)
            {
                if (message.length() > 0)
                {
                    message += " ";
                }

                message += audioItem.getUri();
            }
        }
        else if (playlist != null)
        {
            int index = playlist.getCurrentIndex();

            if (index != -1)
            {
                message = buildTrackLabel(playlist.getCurrentItem());
            }
        }

        if (message.length() == 0)
        {
            String station = UiHelper.getActivityTitle(this, themeIndex);
            message = getString(R.string.listening_to, station);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * With the menu item present, it shows the indeterminate spinner and clears the pending flag.
     * Before the menu exists, it only records the request so onCreateOptionsMenu can show it
     * later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner and the pending flag, so a request recorded before the menu existed is
     * dropped as well.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Publishes the playlist through the static holder before starting the service, because the
     * SAVE request carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Podcast12020_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12020_playlist.json");
        Podcast12020_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the playback service, with player type 2, unless a bind is done or in progress.
     * onStop resets both flags when it unbinds.
     */
    final void bindAudioService()
    {
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START",
                                       null,
                                       this,
                                       AudioService.class);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two mode indicators. prev and next are sent to the
     * service when it is playing this playlist. Otherwise they only move the playlist's current
     * entry and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            Intent intent;

            final int id = view.getId();

            if (id == R.id.play)
            {
                // Play hands the playlist to the service and starts the playlist's current index,
                // or 0 when no playlist exists.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();

                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceMode.MANUAL);

                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle flips between SEQUENTIAL and SHUFFLE. Any other mode is left as it is,
                // and the playlist is updated only when one exists.
                ShuffleMode shuffleMode = getShuffleMode();
                String message = null;

                switch (shuffleMode)
                {
                    case SEQUENTIAL:
                    {
                        shuffleMode = ShuffleMode.SHUFFLE;
                        message = getString(R.string.audio_shuffle_is_on);
                    }
                    break;

                    case SHUFFLE:
                    {
                        shuffleMode = ShuffleMode.SEQUENTIAL;
                        message = getString(R.string.audio_shuffle_is_off);
                    }
                    break;

                    default:
                        break;
                }
                if (playlist != null)
                {
                    playlist.setShuffleMode(shuffleMode);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // The stored string comes from newMode.name() in setRepeatMode, so valueOf finds
                // it; with nothing stored OFF is assumed. The switch then cycles OFF to ONE_TRACK
                // to ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(
                        getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE)
                                .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the context menu entry built in onCreateContextMenu. The item id holds the list
     * position and the group id selects the action; listOffset is added back to get the playlist
     * index. Recognised groups report the event handled even when a guard skipped the work; other
     * groups go straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;

        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1)
        {
            handled = true;

            int index = menuItemIndex + listOffset;
            Intent intent = null;

            switch (item.getGroupId())
            {
                // Download and play, for remote items that are not live streams. While bound, the
                // cache service is called directly. Otherwise a DOWNLOAD intent with AUTOPLAY true
                // is sent, and the DOWNLOADED broadcast handler reads that flag to start playback.
                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                }
                                else
                                {
                                    Intent cacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
                                                                    null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;

                // Download only: the same two paths as download and play, with autoplay off.
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                }
                                else
                                {
                                    Intent cacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
                                                                    null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;

                // Cancelling a download needs the bound cache service; while unbound the entry
                // does nothing.
                case 13:
                {
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;

                // Stream and play both go through playTrack, which adds the stored resume position
                // when one exists.
                case 14:
                {
                    playTrack(index);
                }
                break;

                case 15:
                {
                    playTrack(index);
                }
                break;

                // Pause takes effect only when the entry is the service's current track on this
                // same playlist; otherwise the selection is ignored.
                case 16:
                {
                    if ((audioService != null) &&
                        (playlist != null))
                    {
                        boolean playlistMatch =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);

                        if (playlistMatch)
                        {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;

                case 17:
                {
                    if ((audioService != null) &&
                        (playlist != null))
                    {
                        boolean playlistMatch =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);

                        if (playlistMatch)
                        {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;

                // Rewind resets two things. If the entry is the playing track, the service seeks
                // to 0; and while the cache service is bound, the stored resume position becomes
                // 0, so a later playTrack starts from the beginning. The list is redrawn when
                // either happened.
                case 18:
                {
                    if ((audioService != null) &&
                        (playlist != null))
                    {
                        boolean playlistMatch =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);

                        boolean needsRefresh = false;
                        if (playlistMatch)
                        {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            needsRefresh = true;
                        }

                        if (audioCacheService != null)
                        {
                            String fileName = playlist.getUriAt(index);
                            audioCacheService.putInt(fileName, 0);
                            needsRefresh = true;
                        }

                        if (needsRefresh)
                        {
                            BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

                            if (baseAdapter != null)
                            {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                // Delete removes the cached copy, either directly or through a DELETE intent; the
                // DELETED broadcast then shows a toast.
                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE",
                                                                null,
                                                                getApplicationContext(),
                                                                AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;

                // Track info stores the item and opens progress dialog 3. onPrepareDialog starts
                // the fetch that fills the track info fields.
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null)
                        {
                            boolean getTrackInfoForUrl = audioItem.getTrackType().isLiveStream();

                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                }
                break;

                // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only
                // when its menu switch is on.
                case 1:
                {
                    if (ringtoneMenuEnabled)
                    {
                        setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;

                case 2:
                {
                    if (notificationMenuEnabled)
                    {
                        setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                break;

                case 3:
                {
                    if (alarmMenuEnabled)
                    {
                        setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                }
                break;

                // Share for one entry uses buildTrackLabel, falling back to the activity title
                // when that gives an empty string. Missing items or playlists show a toast and
                // start nothing.
                case 4:
                {
                    if (shareMenuEnabled)
                    {
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String message = buildTrackLabel(audioItem);

                                if (message.length() == 0)
                                {
                                    String station = UiHelper.getActivityTitle(this, themeIndex);
                                    message = getString(R.string.listening_to, station);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else
                            {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                }
                break;

                default:
                    return super.onContextItemSelected(item);
            }
        }

        if (!handled)
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the list screen, restores saved track info and spinner state, and chooses how the
     * playlist arrives. When the playlist manager is idle, an expandable playlist is requested
     * from it, and any other playlist is built here from the resource arrays. When the manager is
     * already busy, its later broadcast delivers the playlist. Services are not bound here; that
     * happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // -1 marks an unresolved theme, so this lookup runs once per instance.
        if (themeIndex == -1)
        {
            themeIndex = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, sResourceHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        boolean restartPlaylist = false;

        ListView listView = (ListView)getListView();

        // Long presses on list rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Restores the values that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A pending track info fetch at save time forces a fresh playlist load below.
            if (trackInfoItem != null)
            {
                restartPlaylist = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                showStatusText(statusText);
            }

            // A spinner requested before the menu existed is restored here, so onCreateOptionsMenu
            // shows it again.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // A new load is started only when the manager is neither loading nor expanding, so a
        // recreated activity does not queue a second request.
        if (!Podcast12020_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Podcast12020_track_types, R.array.Podcast12020_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // If we were showing a dialog previously, assume that the
                // user wanted to get fresh track info.
                boolean forceRefresh = showingTrackInfo || restartPlaylist;
                // Age limit: 0 asks for a fresh playlist; otherwise a saved copy up to
                // DAY_IN_MILLIS (86,400,000 ms) old is accepted.
                long maxAgeMilliseconds = forceRefresh ? 0L : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMilliseconds);
            }
            else
            {
                // Non-expandable playlists are built directly. In a new instance neither the
                // playlist nor the service is set yet, so getShuffleMode yields SEQUENTIAL here.
                playlist = (new PlaylistBuilder(this))
                        .setName("Podcast12020/podcast_playlist_466740_341420_12020")
                        .loadTracks(this,
                           R.array.Podcast12020_track_files,
                           R.array.Podcast12020_track_titles,
                           R.array.Podcast12020_track_descriptions,
                           R.array.Podcast12020_track_types)
                        .setAdvanceMode(AdvanceMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12020_Episode")
                        .build();

                refreshListAdapter(listView);
            }
        }
        else
        {
            // On a first creation while the manager is busy, whether the playlist is expandable is
            // computed so the refresh entry appears; on recreation those values came from the
            // bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Podcast12020_track_types, R.array.Podcast12020_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion shows the spinner now; the EXPANDED or ERROR_EXPANDING broadcast
            // hides it.
            if (Podcast12020_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        ThemeHelper2.apply(this);

        WindowManager windowManager =
                (WindowManager)getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row context menu. Each entry's item id is the list position and its group id
     * is the action that onContextItemSelected runs. Rows outside the playlist get no entries.
     * Playback and download entries need the bound cache service; without it only share is
     * offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;

        int index = info.position + listOffset;

        if (playlist != null)
        {
            if (playlist.isValidIndex(index))
            {
                AudioItem audioItem = playlist.getItem(index);

                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.getTitle());
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (audioCacheService != null)
                {
                    // Playable now: items that are not remote, are local files, or are already
                    // cached get play, pause, stop, rewind and delete entries. Remote items not
                    // yet cached go to the download branch.
                    if ((audioItem == null) ||
                        !audioItem.isRemote() ||
                        audioItem.isLocalFile() ||
                        audioCacheService.isReady(audioItem.getUri()))
                    {
                        boolean playlistMatch =
                            ((audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index));

                        PlaybackState playbackState = playlist.getPlaybackState();

                        // Play is offered unless this entry is the service's current track on this
                        // playlist and the playlist state is Playing.
                        if (!playlistMatch || (playbackState != PlaybackState.Playing))
                        {
                            menu.add(15,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_play);
                        }

                        if (playlistMatch)
                        {
                            if ((playbackState == PlaybackState.Playing) ||
                                (playbackState == PlaybackState.Preparing))
                            {
                                menu.add(16,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_pause);
                            }

                            if (playbackState != PlaybackState.Stopped)
                            {
                                menu.add(17,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_stop);
                            }

                            // For the current track, rewind appears once the service's position is
                            // past 0. For other entries, it appears when a resume position above 0
                            // is stored.
                            if ((audioService != null) && (audioService.getPosition() > 0))
                            {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }
                        else
                        {
                            if (audioCacheService.getInt(audioItem.getUri()) > 0)
                            {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }

                        // Delete is offered only for items the cache service reports as ready.
                        if ((audioItem != null) &&
                            audioCacheService.isReady(audioItem.getUri()))
                        {
                            menu.add(19,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_delete);
                        }
                    }
                    else
                    {
                        // Download entries appear when the item is not queued, downloading,
                        // downloaded or playing. Download and play is also hidden while the item
                        // streams.
                        if (sShowCacheIndicators)
                        {
                            String fileName = audioItem.getUri();

                            boolean needToDownload = false;

                            if (audioCacheService != null)
                            {
                                CacheStatus status = audioCacheService.getItemState(fileName);

                                needToDownload = ((status != CacheStatus.QUEUED) &&
                                                  (status != CacheStatus.DOWNLOADING) &&
                                                  (status != CacheStatus.DOWNLOADED) &&
                                                  (status != CacheStatus.PLAYING));
                            }

                            if (needToDownload)
                            {
                                CacheStatus status = null;

                                if (audioCacheService != null)
                                {
                                    status = audioCacheService.getItemState(audioItem.getUri());
                                }

                                if (status != CacheStatus.STREAMING)
                                {
                                    menu.add(11,
                                             info.position,
                                             0,
                                             R.string.audio_context_menu_download_and_play);
                                }

                                menu.add(12,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_download);
                            }
                        }

                        boolean isDownloading;

                        if (audioCacheService != null)
                        {
                            CacheStatus result =
                                audioCacheService.getItemState(audioItem.getUri());

                            isDownloading = (result == CacheStatus.DOWNLOADING);
                        }
                        else
                        {
                            isDownloading = false;
                        }

                        // Cancel is offered only while the item is downloading.
                        if (isDownloading)
                        {
                            menu.add(13,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_cancel_download);
                        }

                        // Stream is offered when the item is not already streaming, downloading,
                        // downloaded or playing.
                        boolean canStream = false;

                        if (audioCacheService != null)
                        {
                            CacheStatus status = audioCacheService.getItemState(audioItem.getUri());

                            canStream = ((status != CacheStatus.STREAMING) &&
                                         (status != CacheStatus.DOWNLOADING) &&
                                         (status != CacheStatus.DOWNLOADED) &&
                                         (status != CacheStatus.PLAYING));
                        }

                        if (canStream)
                        {
                            menu.add(14,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_stream);
                        }

                        boolean playlistMatch =
                            ((audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index));

                        // This branch asks the service whether it is playing or paused, rather
                        // than using the playlist's stored state.
                        if (playlistMatch && audioService.isPlaying())
                        {
                            menu.add(16,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_pause);
                        }

                        if (playlistMatch &&
                            (audioService.isPlaying() || audioService.isPaused()))
                        {
                            menu.add(17,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_stop);

                            if ((audioService != null) && (audioService.getPosition() > 0))
                            {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }
                        else
                        {
                            if (audioCacheService.getInt(audioItem.getUri()) > 0)
                            {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }
                    }
                }

                // Share is added for every valid row while shareMenuEnabled is set, even when the
                // cache service is unbound.
                if (shareMenuEnabled)
                {
                    menu.add(4,
                             info.position,
                             0,
                             R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates managed dialogs by id: 2 is the track info view, 0 the about dialog and 3 the
     * indeterminate progress shown while track info is fetched. The activity creates each one once
     * and calls onPrepareDialog before every showing, which is where content is filled and work is
     * started.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id)
        {
            case 2:
                builder = new AlertDialog.Builder(this);
                // The inflated view is kept in trackInfoView, because onPrepareDialog fills it
                // each time and onSaveInstanceState reads its scroll offset.
                trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new PodcastDismissListener(this));
                builder.setOnCancelListener(new PodcastCancelListener(this));
                dialog = builder.create();
                break;

            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PodcastTaskCancelListener(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Builds the options menu. The share item either gets a ShareActionProvider with an intent
     * built now, or is removed. The refresh item is kept only when needRefreshAction is set. The
     * playlist manager broadcasts call invalidateOptionsMenu, which rebuilds the menu so the share
     * text and refresh item match the new playlist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();

                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(menuInflater, menu, true);

        if (needRefreshAction)
        {
            // A spinner requested before the menu existed is shown now that the item can be found.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info fetch and drops the references to the service, the item and the
     * background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode detail screen for the tapped row. The playlist is published through the
     * static holder first, and the start is deferred through LifecycleHelper. Negative indexes
     * open nothing.
     */
    @Override
    protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id)
    {
        int index = position + listOffset;

        if (index >= 0)
        {
            Intent intent = new Intent(this, Podcast12020_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast12020_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the activity's own options items and passes every item it leaves unhandled first to
     * UiHelper.handleMenuItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        Intent intent;

        switch (item.getItemId())
        {
            // The same test as onPrepareOptionsMenu: the service must be on this playlist and the
            // playlist must have a current index.
            case R.id.goto_current_track:
                if ((playlist != null) &&
                    (audioService != null))
                {
                    boolean isPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();

                    if (isPlaylistTrack && (index != -1))
                    {
                        intent = new Intent(Podcast12020.this, Podcast12020_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast12020_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // The shuffle items leave handled false, so they fall through to
            // UiHelper.handleMenuItem and then to the superclass.
            case R.id.shuffle_mode_on:
            {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                handled = false;
            }
            break;

            case R.id.shuffle_mode_off:
            {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                handled = false;
            }
            break;

            // Repeat items need a playlist and pass a null message, so no toast is shown.
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;

            // The scroll position is saved before expanding, so the rebuilt list can return to the
            // same place.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            default:
                handled = false;
        }

        if (!handled)
        {
            handled = UiHelper.handleMenuItem(this, item);
        }

        if (!handled)
        {
            handled = super.onOptionsItemSelected (item);
        }

        return handled;
    }

    /**
     * Saves the scroll position and playback state on every pause; refreshListAdapter reads them
     * back.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * Fills a managed dialog before it is shown. For dialog 2 each of the five sections shows its
     * heading, divider and text when its value is non-empty, and hides all three otherwise. For
     * dialog 3 it starts the background task that fetches the track info.
     */
    @Override
    protected void onPrepareDialog(int id,
                                   Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView textView;

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) &&
                    (trackInfoShoutcast.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) &&
                    (trackInfoDescription.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Restoring the saved scroll offset is posted so it runs after the scroll
                        // view has been laid out with the new text.
                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Picks the fetch for the item: live streams read stream info from the URI, assets
            // read metadata from an asset file descriptor, and other items read file info from the
            // URI.
            AudioItem audioItem = trackInfoItem;

            if (audioItem != null)
            {
                if (audioItem.getTrackType().isLiveStream())
                {
                    trackInfoItem = audioItem;
                    PodcastTrackInfoCallback callback =
                        new PodcastTrackInfoCallback(this, audioItem);
                    StreamTrackInfoTask infoTask = new StreamTrackInfoTask(callback);
                    trackInfoTask = infoTask;
                    infoTask.execute(audioItem.getUri());
                }
                else
                {
                    trackInfoItem = audioItem;
                    PodcastInfoCallback callback =
                        new PodcastInfoCallback(this, audioItem);

                    if (audioItem.isAsset())
                    {
                        MetadataTask infoTask = new MetadataTask(callback);
                        trackInfoTask = infoTask;

                        try
                        {
                            String assetPath = audioItem.getUri();
                            String assetFolder = playlist.getFolder();

                            // An asset path is the playlist folder plus "/" plus the item URI; for
                            // folder "audio" and URI "ep1.mp3" the path is "audio/ep1.mp3". An
                            // empty or null folder uses the URI alone.
                            if ((assetFolder != null) && !assetFolder.equals(""))
                            {
                                assetPath = assetFolder + "/" + assetPath;
                            }

                            AssetFileDescriptor assetFD = getAssets().openFd(assetPath);

                            if (assetFD != null)
                            {
                                infoTask.execute(assetFD);
                            }
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and item are cleared and a
                            // reset runnable is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (mainHandler != null)
                            {
                                mainHandler.post(new PodcastResetRunnable(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        FileInfoTask infoTask = new FileInfoTask(callback);
                        trackInfoTask = infoTask;

                        infoTask.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // Without an item there is nothing to fetch, and an error toast runnable is posted
                // instead.
                if (mainHandler != null)
                {
                    mainHandler.post(new PodcastErrorToast(this));
                }
            }
        }
    }

    /**
     * Shows "go to current track" only when the service holds this playlist and the playlist has a
     * current index, which matches the test in the handler.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean gotCurrentTrack = false;

        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        if (gotoCurrentTrackItem != null)
        {
            if ((playlist != null) &&
                (audioService != null))
            {
                boolean isPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();

                if (isPlaylistTrack && (index != -1))
                {
                    gotCurrentTrack = true;
                }
            }

            gotoCurrentTrackItem.setVisible(gotCurrentTrack);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refreshes expandable playlists when the activity returns from being stopped. An EXPANDED
     * status expands again, SAVED reloads with a one-day age limit, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Podcast12020_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The list state is only stored here and is applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * The flag is set on a configuration change and reset in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, track info values and spinner flags under the keys that onCreate reads
     * back. GettingTrackInfo is written only while a fetch is pending, so an absent key reads back
     * as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while it is showing; otherwise the last stored
        // value is kept.
        if (showingTrackInfo && (trackInfoView != null))
        {
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the playback and cache services unless already bound or binding, and registers the
     * four broadcast receivers. Each filter lists the actions its receiver's onReceive checks, and
     * every step is undone in onStop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // The default play mode is re-read on every start, so changes made in PodcastPreferences
        // apply when returning.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        if (!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;

            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START",
                                       null,
                                       this,
                                       AudioCacheService.class);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null)
            {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases everything onStart set up. The adapter's cache store is cleared before the cache
     * service is unbound, so the list stops reading from it first.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Podcast12020_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        if (serviceBound || serviceBinding)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null)
        {
            playlistAdapter.setCacheStore(null);
        }

        if (audioCacheBound || audioCacheBinding)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        progressBar = null;

        // Hiding the spinner also clears the pending flag, so a stopped activity does not show a
        // stale spinner later.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Reacts to cache service broadcasts: status changes and the cache LOADED event redraw the
     * list, finished downloads can start playback, deletions and errors show toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        final Podcast12020 podcast;

        public AudioCacheServiceReceiver(Podcast12020 podcast)
        {
            this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                // A finished or already cached download plays only when its URI is in this
                // playlist and the request set AUTOPLAY, as group 11 of the context menu does.
                String fileName =
                        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

                if ((fileName != null) && (fileName.length() > 0))
                {
                    int index = -1;

                    if (podcast.playlist != null)
                    {
                        index = podcast.playlist.indexOfUri(fileName);
                    }

                    if (index != -1)
                    {
                        boolean autoplay =
                            intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);

                        if (autoplay)
                        {
                            if (podcast.audioService != null)
                            {
                                podcast.audioService.setPlaylist(podcast.playlist);
                                podcast.audioService.refreshPlaylist();
                                podcast.audioService.setActive(true);
                            }

                            // Playback is started with an explicit PLAY intent to AudioService
                            // with player type 2, followed by a bind, because the playback service
                            // may not be bound yet.
                            Intent playIntent =
                                    new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY",
                                               null,
                                               podcast,
                                               AudioService.class);
                            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                            podcast.startService(playIntent);
                            podcast.bindAudioService();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action))
            {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");

                if ((fileName != null) && (fileName.length() > 0))
                {
                    int index = -1;

                    if (podcast.playlist != null)
                    {
                        index = podcast.playlist.indexOfUri(fileName);
                    }

                    // The deletion toast appears only for files that belong to this playlist.
                    if (index != -1)
                    {
                        Toast.makeText(podcast,
                                       R.string.downloaded_file_deleted,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");

                // Only the LOADED event for Podcast12020_cache.dat starts a new cache check and
                // redraws the list.
                if ((fileName != null) &&
                    fileName.equals("Podcast12020_cache.dat"))
                {
                    podcast.trackInfoLoader =
                        new PodcastCacheCheckTask(podcast);
                    if (podcast.trackInfoLoader != null)
                    {
                        podcast.trackInfoLoader.execute();
                    }

                    BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action))
            {
                String error =
                    intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
                if ((error != null) && (error.length() > 0))
                {
                    Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Updates the screen from playback service broadcasts, but only while the service is playing
     * this activity's playlist. State changes redraw the list, position changes move the seek bar
     * and time text, and errors replace the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Podcast12020 podcast;

        public AudioServiceReceiver(Podcast12020 podcast)
        {
            this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if (podcast.isPlayingPlaylist())
            {
                if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action))
                {
                    String state =
                        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
                    int playerType =
                        intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);

                    BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();

                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (podcast.progressBar != null)
                    {
                        // The position is in milliseconds and is used both as the seek bar
                        // progress and as the input to TimeFormatter.formatMillis.
                        int pos = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
                        podcast.progressBar.setProgress(pos);

                        if (podcast.currentTimeView == null)
                        {
                            podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
                        }

                        if (podcast.currentTimeView != null)
                        {
                            podcast.currentTimeView.setText(TimeFormatter.formatMillis(pos));
                        }
                    }
                }
                else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                }
                else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action))
                {
                    String error =
                        intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");

                    if (error != null)
                    {
                        podcast.showStatusText(error);
                    }
                }
            }
        }
    }

    /**
     * Receives the result broadcasts of SetRingtoneService, which setItemAsRingtone starts;
     * onStart registers it and onStop unregisters it.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Podcast12020 podcast;

        public SetRingtoneReceiver(Podcast12020 podcast)
        {
            this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Reacts to playlist manager broadcasts. LOADED and EXPANDED both adopt the manager's
     * playlist, sync it into the playback service, refresh the list and rebuild the options menu.
     * NOT_LOADED falls back to expanding, and an ERROR with status ERROR_EXPANDING hides the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Podcast12020 podcast;

        public PlaylistManagerReceiver(Podcast12020 podcast)
        {
            this.podcast = podcast;
        }

        @Override
        public void onReceive(Context context,
                              Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist is swapped: the service counts as playing this list
                // when it has no playlist or its playlist matches the old one.
                boolean wasPlaying = ((podcast.audioService != null) &&
                                      ((podcast.audioService.getPlaylist() == null) ||
                                       podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                // The shuffle mode is read before the playlist is replaced, so it is carried over
                // from the old playlist, or from the service, or defaults to SEQUENTIAL. Repeat is
                // reset to OFF.
                ShuffleMode shuffleMode = podcast.getShuffleMode();
                Playlist playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    podcast.playlist = playlist;
                    podcast.playlist.setRepeatMode(repeatMode);
                    podcast.playlist.setShuffleMode(shuffleMode);

                    podcast.syncPlaylist(podcast.playlist);

                    podcast.refreshListAdapter(podcast.getListView());
                    // A freshly loaded playlist is saved back through the manager.
                    podcast.savePlaylist();

                    if (wasPlaying)
                    {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.refreshPlaylist();
                    }

                    podcast.invalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                podcast.expandPlaylist();
            }
            else if ("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean wasPlaying = ((podcast.audioService != null) &&
                                      ((podcast.audioService.getPlaylist() == null) ||
                                       podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = podcast.getShuffleMode();
                Playlist playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    podcast.playlist = playlist;
                    podcast.playlist.setRepeatMode(repeatMode);
                    podcast.playlist.setShuffleMode(shuffleMode);

                    podcast.syncPlaylist(podcast.playlist);

                    podcast.refreshListAdapter(podcast.getListView());

                    if (wasPlaying)
                    {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.refreshPlaylist();
                    }

                    podcast.invalidateOptionsMenu();
                }

                // The spinner is hidden even when no playlist came back, so a failed expansion
                // does not leave it running.
                podcast.hideRefreshProgress();
            }
            else if ("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev341420.app466740.Podcast12020.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // The STATUS extra must be a PlaylistStatus constant name, since valueOf
                    // throws for any other string.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            podcast.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
