/*
 * Runs the podcast episode list screen, which keeps a Playlist and connects it to a bound audio
 * service and a bound audio cache service. The playlist either comes from the playlist manager
 * service, by load or by expansion from resource arrays, with results returned through broadcasts,
 * or it is built directly from those arrays when it cannot be expanded. onStart binds both
 * services and registers four broadcast receivers, onStop saves the playlist and undoes all of
 * that, and every use of either service checks it for null because binding is asynchronous. The
 * context menu and transport buttons start playback, downloads, pauses and rewinds by sending
 * intents or calling the bound services. The track info dialogs are filled by background tasks
 * whose results survive restarts through the saved instance state.
 */
package com.mivorio.dev341420.app466740;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast12038 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Bound audio service, or null before the connection completes and after onDestroy; every use
     * in this class checks it first.
     */
    AudioService audioService;
    /**
     * Playlist shown in the list; it is replaced by the playlist manager receiver and shared with
     * the audio service through setPlaylist.
     */
    Playlist playlist;
    private static ThemeHelper styleHelper = new ThemeHelper();
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private PlayMode playbackMode = PlayMode.STREAM;

    /**
     * Static, so it applies to every instance of the activity; when false the context menu offers
     * no download actions.
     */
    static boolean cacheEnabled = true;

    private Toast toast = null;

    private Parcelable listState;

    /**
     * Added to list positions to turn them into playlist indices, both when building the context
     * menu and when handling clicks and menu picks.
     */
    private int listOffset;

    /**
     * serviceBound and bindingRequested together keep bindAudioService and playTrack from binding
     * twice; onStop clears both when it unbinds.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    /**
     * When set, the next updateListView starts track 0 if the service is stopped, or paused on a
     * different playlist, and then clears the flag.
     */
    boolean needsServiceSync;
    private Podcast12038$AudioServiceReceiver audioServiceReceiver;

    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private MenuItem refreshMenuItem;

    /**
     * True when a refresh was started before the refresh menu item existed, so onCreateOptionsMenu
     * must show the spinner once it creates the item.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps its refresh item; it is set when the playlist can be
     * expanded from resources.
     */
    private boolean needRefreshAction;

    /**
     * Last text passed to setTrackTitle, saved and restored with the instance state.
     */
    private String statusText;

    private boolean retainingInstance;

    boolean ready = false;

    int themeId = -1;

    /**
     * Bound in bindAudioService and playTrack and unbound in onStop, so the same connection object
     * is needed for both calls.
     */
    private ServiceConnection audioConnection = new PodcastServiceConnection3(this);

    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection2(this);
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Set while the cache bind is pending so that onStart does not issue a second bind before the
     * connection reports.
     */
    private boolean cacheServiceBinding;

    private DelayedRunner cacheStatusHandler = new DelayedRunner(new PodcastBlinkRunnable2(this));

    Runnable updateRunnable = new PodcastProgressRunnable(this);

    private final Handler uiHandler = new Handler();

    private Podcast12038$AudioCacheServiceReceiver audioCacheReceiver;

    private Podcast12038$SetRingtoneReceiver ringtoneReceiver;

    private Podcast12038$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Running cache load, kept so that onStop can cancel it.
     */
    CacheLoadTask3 cacheLoadTask;

    private View trackInfoView;

    /**
     * Item whose details the track info dialogs show; set by the context menu and saved in the
     * instance state, so a restart can resume fetching.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState from the live view
     * and restored in onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = false;
    private int displayRotation = -1;

    private boolean playlistExpandable;
    /**
     * True while the track info dialog is shown; onPrepareDialog fills the dialog only then.
     */
    boolean showingTrackInfo;
    CacheStore playlistListener;

    private String getNowPlayingText(AudioItem item)
    {
        // Builds the "listening to" line for an item: the title, then a bracket of artist, album
        // and date joined by ", " with empty parts left out, then a space and the URI. For example
        // title T, artist A, no album and a date give "T (A, formatted date) uri". With no title
        // the URI alone is used, and a null item gives an empty text inside the resource string.
        String itemText = "";
        String title = null;
        String temp = null;

        if (null != item)
        {
            if ((null != (temp = item.getTitle())) &&
                (0 < temp.length()))
            {
                String artist = null;
                String album = null;
                String intDate = null;
                boolean haveArtist = false;
                boolean haveAlbum = false;
                boolean haveIntDate = false;
                Date parsedDate = null;

                title = temp;

                if ((null != (temp = item.getArtist())) &&
                    (0 < temp.length()))
                {
                    artist = temp;
                    haveArtist = true;
                }

                if ((null != (temp = item.getAlbum())) &&
                    (0 < temp.length()))
                {
                    album = temp;
                    haveAlbum = true;
                }

                if ((null != (temp = item.getDate())) &&
                    (0 < temp.length()))
                {
                    intDate = temp;
                    haveIntDate = true;
                }

                if (haveArtist || haveAlbum || haveIntDate)
                {
                    title += " (";

                    if (haveArtist)
                    {
                        title += artist;

                        if (haveAlbum)
                        {
                            title += ", " + album;
                        }

                        if (haveIntDate)
                        {
                            // The stored date string is parsed and formatted with the year and
                            // abbreviated names for the current locale.
                            parsedDate = DateParser.parse(intDate);
                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveAlbum)
                    {
                        title += album;

                        if (haveIntDate)
                        {
                            parsedDate = DateParser.parse(intDate);
                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveIntDate)
                    {
                        parsedDate = DateParser.parse(intDate);
                        title += DateUtils.formatDateTime(this, parsedDate.getTime(),
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                // title is never empty here, because the branch requires a non-empty title, so the
                // URI always follows a space.
                if (0 < title.length())
                {
                    title += " ";
                }
                itemText = title + item.getUri();
            }
            else if ((null != (temp = item.getUri())) &&
                     (0 < temp.length()))
            {
                itemText = item.getUri();
            }
        }

        return getString(R.string.listening_to, itemText);
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and
     * telephony for ring tones, and shows a toast for the first that fails; only when all pass
     * does the ring tone service get the item, the playlist folder and the sound type.
     */
    private void setAsSound(int trackIndex, int ringtone)
    {
        TelephonyManager telephonyService = null;

        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            if (null != playlist)
            {
                // An index outside the playlist is treated like a missing item rather than passed
                // to getItem.
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (null != item)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this,
                             getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtone)),
                             Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        boolean phoneEnabled = true;

                        // A ringtone can only be set on devices that have telephony
                        telephonyService = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

                        if (null != telephonyService)
                        {
                            // Without a telephony service the device is assumed to be able to
                            // ring; only PHONE_TYPE_NONE rules out a ring tone.
                            phoneEnabled = (TelephonyManager.PHONE_TYPE_NONE != telephonyService.getPhoneType());
                        }

                        // Notification and alarm sounds are allowed without telephony; only the
                        // ring tone type is refused.
                        if (phoneEnabled || (ringtone != RingtoneManager.TYPE_RINGTONE))
                        {
                            Intent setSound = new Intent(this, SetRingtoneService.class);
                            setSound.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", item);
                            String playlistFolder = playlist.getFolder();
                            setSound.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlistFolder);
                            setSound.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", ringtone);
                            startService(setSound);
                        }
                        else
                        {
                            Toast.makeText(this,
                             R.string.unable_to_set_ringtone_on_wifi,
                             Toast.LENGTH_LONG).show();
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
                Toast.makeText(this,
                 R.string.error_no_playlist,
                 Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
             getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtone)),
             Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAge)
    {
        // Asks the playlist manager to load the saved JSON playlist; the result comes back as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist manager receiver.
        Intent loadIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.LOAD", null, this,
            Podcast12038_PlaylistManager.class);

        loadIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12038_playlist.json");
        // maxAge limits how old the saved file may be, in milliseconds; onCreate passes 0 to force
        // a fresh expansion and one day otherwise.
        loadIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(loadIntent);
    }

    /**
     * Installs the playlist in the list, creating the adapter on first use and otherwise swapping
     * its playlist and cache store, and then restores the scroll position that saveListPosition
     * stored. A null list view makes it a no-op.
     */
    void updateListView(ListView listView)
    {
        if (null != listView)
        {
            if (null == getListAdapter())
            {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast12038));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();

                if (null != listAdapter)
                {
                    listAdapter.setPlaylist(playlist);
                    if (null != audioCacheService)
                    {
                        // A null cache service leaves the adapter's previous store in place;
                        // onStop clears that store explicitly.
                        listAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (null != prefs)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset from the top that
                // saveListPosition wrote, for example row 12 drawn 30 pixels above the top edge.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsServiceSync && (null != playlist) && (null != audioService))
            {
                boolean serviceHasCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A service that is playing or paused on this playlist is left alone, so only an
                // idle or foreign session is replaced by track 0.
                if (audioService.isStopped() ||
                    (audioService.isPaused() &&
                     !serviceHasCurrentPlaylist))
                {
                    playTrack(0);
                }
                needsServiceSync = false;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, stores its name under REPEAT_MODE,
     * where the repeat button reads it back for its cycle, and shows the given text in a single
     * reused toast; a null or empty text shows nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (null != audioService)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (null != playlist)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (null != editor)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((null != toastText) &&
            (0 < toastText.length()))
        {
            if ((null != toastText) &&
                (0 < toastText.length()))
            {
                if (null == toast)
                {
                    // One toast is kept and its text replaced, so quick repeated taps update one
                    // message instead of queueing several.
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (null != toast)
                {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Caches the title view on first use; playTrack and onStop reset the cache to null so the view
     * is looked up again after the layout may have changed.
     */
    void setTrackTitle(String text)
    {
        statusText = text;

        if (null == trackTitleView)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (null != trackTitleView)
        {
            trackTitleView.setText(text);
        }
    }

    /*
     * Return true if the audio file of the given URI is present in the cache folder.
     */
    boolean isCachedFileAvailable(String uri)
    {
        // A false result covers both a missing file and an unbound cache service, because the
        // cache path comes from the service.
        return (null != audioCacheService) && (null != uri) && (0 < uri.length()) &&
            new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes trackIndex the playlist's current track and asks the audio service to play it,
     * resuming at the position the cache store saved for its URI. It needs the list adapter to be
     * set and does nothing without a bound service; a missing bind is requested afterwards.
     */
    final void playTrack(int trackIndex)
    {
        Playlist playlist = this.playlist;
        if (null != playlist)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item comes from the adapter, not the playlist, so the adapter must be installed
        // first or this line fails.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

        if (null != item)
        {
            if (null != audioService)
            {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
                playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);

                if (null != audioCacheService)
                {
                    int position = audioCacheService.getInt(item.getUri());
                    // A stored position of 0 counts, so a track rewound through the context menu
                    // starts at 0; negative values mean no stored position and add no SEEK_TO
                    // extra.
                    if (0 <= position)
                    {
                        playIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
                    }
                }

                startService(playIntent);
                // Cleared so the next setTrackTitle looks up the title view again.
                trackTitleView = null;

                if (!serviceBound)
                {
                    bindingRequested = true;
                    bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Attach a playlist to the audio service without interfering with playback
    void attachPlaylistToService(Playlist previousPlaylist)
    {
        if ((null != audioService) && (null != previousPlaylist))
        {
            Playlist temp = audioService.getPlaylist();

            if (null != temp)
            {
                Playlist.logDebugInfo();

                // When the service already holds this very instance, the index mapping is skipped
                // and only the playback state is copied.
                if (temp != playlist)
                {
                    if (!temp.isSamePlaylist(previousPlaylist))
                    {
                        // A different playlist that doesn't share tracks with the current playlist
                        return;
                    }

                    int currentTrackIndex = temp.getCurrentIndex();
                    AudioItem currentTrack = null;

                    // The service's own index is reused as it is when it still points at the item
                    // the service plays; otherwise the new list is searched for that item.
                    if (-1 == currentTrackIndex ||
                        !AudioItem.isSameItem((currentTrack = temp.getItem(currentTrackIndex)), audioService.getCurrentItem()))
                    {
                        // See if the currently playing track is in the new playlist; if so set the new track index to that
                        currentTrackIndex = -1;
                        currentTrack = audioService.getCurrentItem();

                        if (null != currentTrack)
                        {
                            if (-1 == (currentTrackIndex = previousPlaylist.indexOfItem(currentTrack)))
                            {
                                // Try by just the URL, in case it changed name
                                currentTrackIndex = previousPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                    }

                    // An index of -1 from a failed search leaves the new playlist's current index
                    // unchanged.
                    if (previousPlaylist.isValidIndex(currentTrackIndex))
                    {
                        previousPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                previousPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            audioService.setPlaylist(previousPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other value, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int ringtone)
    {
        String ringtoneName = "";

        switch (ringtone)
        {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;

            default:
                throw(new IllegalArgumentException("Invalid type: " + ringtone));
        }

        return(ringtoneName);
    }

    /**
     * Generate a playlist
     */
    final void expandPlaylist()
    {
        // Starts building a playlist from the resource arrays in the manager service. An empty
        // playlist with the current shuffle mode and repeat off is made the manager's current
        // playlist first. The manager then expands and saves it and answers with PLAYLIST_EXPANDED
        // or ERROR, which stop the spinner started here.
        Intent playlistIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Podcast12038_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
                    .setName("Podcast12038/podcast_playlist_466740_341420_12038")
                    .setAdvanceMode(AdvanceMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12038_Episode")
                    .build();

        if (null != newPlaylist)
        {
            Podcast12038_PlaylistManager.setCurrentPlaylist(newPlaylist);

            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12038_track_files);
            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12038_track_titles);
            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12038_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12038_track_types);
            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12038_playlist.json");
            playlistIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showRefreshProgress();
        }
        else
        {
            // When the builder gives no playlist the list is still refreshed, so it shows whatever
            // playlist the activity already holds.
            Toast.makeText(this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Takes the shuffle mode from the playlist, then from the service, and falls back to
     * sequential, so a reloaded playlist inherits whichever is available.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffle = null;

        if (null == shuffle)
        {
            if (null != playlist)
            {
                shuffle = playlist.getShuffleMode();
            }
            else if (null != audioService)
            {
                shuffle = audioService.getShuffleMode();
            }
            else
            {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }

        return(shuffle);
    }

    /**
     * Records the first visible row and the pixel top of its view, which is negative when partly
     * scrolled off, for updateListView to restore; with no child view the offset stays 0.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;

        View itemView = getListView().getChildAt(0);

        if (null != itemView)
        {
            listTop = itemView.getTop();
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (null != editor)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (null != playlist)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());

                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    void setCurrentTime(String timeText)
    {
        if (null == currentTimeView)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (null != currentTimeView)
        {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Return true if the currently playing playlist is this playlist.
     * Otherwise return false
     */
    final boolean isPlaylistPlaying()
    {
        // True when the service holds a list equivalent to this one, whatever its play state;
        // receivers and the prev and next buttons use it to decide whether to act through the
        // service.
        return((null != audioService) && (null != playlist) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private Intent createShareIntent()
    {
        // The share text comes from the active service's now playing text plus the URI of its
        // current item, otherwise from the playlist's current item, and finally from the activity
        // title when both give nothing.
        String shareText = "";

        if ((null != audioService) && audioService.isActive())
        {
            String nowPlaying = audioService.getNowPlayingText();

            // The placeholder no track text is not worth sharing, so it falls through to the URI
            // alone.
            if ((null != nowPlaying) &&
                (0 < nowPlaying.length()) &&
                !nowPlaying.equals(getString(R.string.no_track)))
            {
                shareText = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();

            if (null != item)
            {
                if (0 < shareText.length())
                {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if ((null != playlist) && (-1 != playlist.getCurrentIndex()))
        {
            shareText = getNowPlayingText(playlist.getCurrentItem());
        }

        if (0 == shareText.length())
        {
            shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * Started when the cache service reports its file as loaded; onStop cancels the task and drops
     * the reference.
     */
    void startCacheLoad()
    {
        cacheLoadTask = new CacheLoadTask3(this);

        if (null != cacheLoadTask)
        {
            cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * The save intent carries only the file name; the playlist itself is published through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.SAVE", null, this,
            Podcast12038_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12038_playlist.json");

        Podcast12038_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Binds with a START action and player type; playTrack binds with its play intent instead, and
     * both set bindingRequested so that only one bind is pending.
     */
    final void bindAudioService()
    {
        if (!serviceBound && !bindingRequested)
        {
            bindingRequested = true;

            Intent bindIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this,
                AudioService.class);
            bindIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view)
    {

        if (null != view)
        {
            int id = view.getId();

            // Play sends the playlist to the service first, so the current index in the intent
            // matches the list the service will play; without a playlist it asks for index 0.
            if (id == R.id.play)
            {
                if (null != audioService)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", (null != playlist) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                    startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (null != audioService)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());

                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (null != audioService)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());

                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service holds this playlist the service moves and plays; otherwise only
                // the playlist's own current index moves and the rows are redrawn, with no audio
                // started.
                if (isPlaylistPlaying())
                {
                    Intent goPrev = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());

                    startService(goPrev);
                }
                else if (null != playlist)
                {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = ((BaseAdapter)getListAdapter());
                    if (null != listAdapter)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlaylistPlaying())
                {
                    Intent goNext = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());

                    startService(goNext);
                }
                else if (null != playlist)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = ((BaseAdapter)getListAdapter());
                    if (null != listAdapter)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                ShuffleMode shuffle = getShuffleMode();

                String shuffleStatusText;

                // Toggles between sequential and shuffle; any mode other than sequential becomes
                // sequential. The mode is set on the playlist only, and without a playlist nothing
                // changes and no toast appears.
                if (ShuffleMode.SEQUENTIAL == shuffle) {
                    shuffle = ShuffleMode.SHUFFLE;
                    shuffleStatusText = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                    shuffleStatusText = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null)
                {
                    playlist.setShuffleMode(shuffle);
                    Toast.makeText(this, shuffleStatusText, Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                SharedPreferences repeatPrefs = getSharedPreferences(
                    "com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);
                // The cycle starts from the stored REPEAT_MODE, not from the playlist, and valueOf
                // throws IllegalArgumentException if the stored text is not a constant name. The
                // order is off, one track, all tracks, then off again.
                RepeatMode repeatMode = RepeatMode.valueOf(
                    repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        Intent shareIntent = null;

        // Context menu items use the list position as their item id, so adding listOffset gives
        // the playlist index that onCreateContextMenu used; an id of -1 belongs to another menu
        // and goes to the superclass.
        int index = item.getItemId();
        if (-1 != index)
        {
            index += listOffset;
        }
        else
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1:
                // Groups 1 to 3 set the track as a sound of the matching type, but only when the
                // matching enable flag is true.
                if (ringtoneEnabled) setAsSound(index, RingtoneManager.TYPE_RINGTONE);

                break;

            case 2:
                if (notificationEnabled) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);

                break;

            case 3:
                if (alarmEnabled) setAsSound(index, RingtoneManager.TYPE_ALARM);

                break;

            case 4:
                if (shareEnabled)
                {
                    if (null != playlist)
                    {
                        AudioItem item2 = playlist.getItem(index);

                        if (null != item2)
                        {
                            // getNowPlayingText always wraps its text in the listening to
                            // resource, so the empty text fallback below only matters if that
                            // resource is empty.
                            String shareText = getNowPlayingText(item2);

                            if (0 == shareText.length())
                            {
                                shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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

                    if (null != shareIntent)
                    {
                        startActivity(shareIntent);
                    }
                }

                break;

            case 6:
                if (null != playlist)
                {
                    AudioItem item2 = playlist.getItem(index);

                    if (null != item2)
                    {
                        item2.getTrackType().isLiveStream();
                        // Group 6 only stores the item and opens the progress dialog;
                        // onPrepareDialog for that dialog starts the task that fetches the
                        // details.
                        trackInfoItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;

            case 11:
                if (null != playlist)
                {
                    AudioItem item2 = playlist.getItem(index);

                    if ((null != item2) &&
                        item2.isRemote() &&
                        (false == item2.getTrackType().isLiveStream()))
                    {
                        // Group 11 downloads and then plays. With a bound cache service the
                        // request goes to it directly; otherwise a DOWNLOAD intent with AUTOPLAY
                        // true starts the service, and its DOWNLOADED broadcast lets the cache
                        // receiver start playback.
                        if (null != audioCacheService)
                        {
                            audioCacheService.download(item2.getUri(),
                                false, true);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);

                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 12:
                if (null != playlist)
                {
                    AudioItem item2 = playlist.getItem(index);

                    if ((null != item2) &&
                        item2.isRemote() &&
                        (false == item2.getTrackType().isLiveStream()))
                    {
                        // Group 12 is the same download with the third argument and the AUTOPLAY
                        // extra false, so the file is only cached.
                        if (null != audioCacheService)
                        {
                            audioCacheService.download(item2.getUri(), false, false);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 13:
                // Cancelling needs the bound cache service; without one the pick does nothing.
                if ((null != playlist) && (null != audioCacheService))
                {
                    AudioItem item2 = playlist.getItem(index);

                    if (null != item2)
                    {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }

                break;

            case 14:
                playTrack(index);

                break;

            case 15:
                playTrack(index);

                break;

            case 16:
                // Pause and stop act only when the picked row is the current track of the list the
                // service holds, so a stale menu cannot pause another track.
                if ((null != audioService) &&
                    (null != playlist) &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setActive(true);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                    startService(pauseIntent);
                }

                break;

            case 17:
                if ((null != audioService) &&
                    (null != playlist) &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setActive(true);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(stopIntent);
                }

                break;

            case 18:
                if ((null != audioService) && (null != playlist))
                {
                    // Rewind needs both the service and the playlist. On the current track it
                    // seeks the player to 0 and zeroes the stored position; on other tracks it
                    // only zeroes the stored position, which playTrack later reads as a start at
                    // 0.
                    boolean rewindSuccess = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index))
                    {
                        audioService.refreshPlaylist();
                        audioService.setActive(true);
                        audioService.seekTo(0);

                        if (null != audioCacheService)
                        {
                            audioCacheService.putInt(playlist.getUriAt(index), 0);
                        }
                        rewindSuccess = true;
                    }
                    else if ((null != audioCacheService))
                    {
                        audioCacheService.putInt(playlist.getUriAt(index), 0);
                        rewindSuccess = true;
                    }

                    if (rewindSuccess)
                    {
                        // The rows are redrawn only after a rewind happened, so the resume
                        // position shown in the list updates.
                        BaseAdapter listAdapter = ((BaseAdapter)getListAdapter());
                        if (null != listAdapter)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 19:
                if (null != playlist)
                {
                    AudioItem item2 = playlist.getItem(index);

                    if (null != item2)
                    {
                        // Group 19 removes the cached file, through the bound service or by a
                        // DELETE intent; the DELETED broadcast then shows a toast if the URI
                        // belongs to this playlist.
                        if (null != audioCacheService)
                        {
                            audioCacheService.deleteCached(item2.getUri());
                        }
                        else
                        {
                            Intent deleteIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            deleteIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());

                            startService(deleteIntent);
                        }
                    }
                }

                break;

            default:
                result = super.onContextItemSelected(item);
        }

        return(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ListView listView = null;

        // themeId is set once and kept at -1 only until this lookup.
        if (-1 == themeId) themeId = UiHelper.getActivityIndex(this);

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar)
        {
            UiHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        listView = getListView();

        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);

        if (null != background)
        {
            background.setBackgroundColor(0x7f333333);
        }

        boolean restoreState = false;

        // restoreState becomes true when the track info dialog was showing or its fetch was under
        // way, which forces the playlist to be reloaded below.
        if (null != savedInstanceState)
        {
            restoreState = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != trackInfoItem) restoreState = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restores the title text saved with the instance state, such as an error message from
            // the audio service.
            if (null != statusText) setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsServiceSync = false;

        // A busy manager is left to finish, so no second load is started; its broadcast will
        // install the playlist.
        if (!Podcast12038_PlaylistManager.isBusy(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12038_track_types,
                R.array.Podcast12038_track_files);

            if (playlistExpandable)
            {
                // We do need refresh
                needRefreshAction = true;

                // Load the saved playlist; force a reload when track info is being restored
                loadPlaylist((showingTrackInfo || restoreState) ? 0 : DateUtils.DAY_IN_MILLIS); //24 hours
            }
            else
            {
                // A playlist that cannot be expanded is built at once from the resource arrays and
                // shown without going through the manager.
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast12038/podcast_playlist_466740_341420_12038")
                    .loadTracks(this, R.array.Podcast12038_track_files, R.array.Podcast12038_track_titles, R.array.Podcast12038_track_descriptions, R.array.Podcast12038_track_types)
                    .setAdvanceMode(AdvanceMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12038_Episode")
                    .build();

                updateListView(listView);
            }
        }
        else
        {
            // On a fresh start the refresh action is decided here; after a restart the saved flags
            // are kept.
            if (null == savedInstanceState)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12038_track_types,
                    R.array.Podcast12038_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast12038_PlaylistManager.isExpanding(this))
            {
                // The refresh menu item does not exist yet, so showRefreshProgress only sets
                // refreshInProgress and onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);

        ThemeHelper2.apply(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (null != display)
        {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // isCurrentTrack starts true and is cleared unless the service exists, holds this playlist
        // and the row is its current index, so the later service calls behind it never see a null
        // service.
        boolean isCurrentTrack = true;

        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu items store info.position rather than trackIndex; onContextItemSelected adds
        // listOffset again.
        int trackIndex = listOffset + info.position;

        if ((null != playlist) && playlist.isValidIndex(trackIndex))
        {
            AudioItem item = playlist.getItem(trackIndex);

            if (null != item)
            {
                menu.setHeaderTitle(item.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only the header and the share item are added.
            if (null != audioCacheService)
            {
                // Remote tracks not yet ready in the cache get download, stream and transport
                // items; local or cached tracks get the play based items in the else branch.
                if ((null != item) &&
                    item.isRemote() &&
                    !item.isLocalFile() &&
                    !audioCacheService.isReady(item.getUri()))
                {
                    if (cacheEnabled)
                    {
                        String uri = item.getUri();
                        CacheStatus downloadStatus;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing; download and play is also hidden while the item is
                        // streaming.
                        boolean canDownload = (null != audioCacheService) &&
                            ((downloadStatus = audioCacheService.getItemState(uri)) != CacheStatus.QUEUED) &&
                            (downloadStatus != CacheStatus.DOWNLOADING) &&
                            (downloadStatus != CacheStatus.DOWNLOADED) &&
                            (downloadStatus != CacheStatus.PLAYING);

                        if (canDownload)
                        {
                            if (audioCacheService.getItemState(item.getUri()) != CacheStatus.STREAMING)
                            {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String uri = item.getUri();

                    if ((null != audioCacheService) && (audioCacheService.getItemState(uri) == CacheStatus.DOWNLOADING))
                    {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String streamUri = item.getUri();
                    CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = (null != audioCacheService) &&
                        ((streamStatus = audioCacheService.getItemState(streamUri)) != CacheStatus.STREAMING) &&
                        (streamStatus != CacheStatus.DOWNLOADING) &&
                        (streamStatus != CacheStatus.DOWNLOADED) &&
                        (streamStatus != CacheStatus.PLAYING);

                    if (canStream)
                    {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    if (!((null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist())) ||
                        !playlist.isCurrentIndex(trackIndex))
                    {
                        isCurrentTrack = false;
                    }

                    if (isCurrentTrack && audioService.isPlaying())
                    {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if ((null != audioService) && (0 < audioService.getPosition()))
                        {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (0 < audioCacheService.getInt(item.getUri()))
                    {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    if (!((null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist())) ||
                        !playlist.isCurrentIndex(trackIndex))
                    {
                        isCurrentTrack = false;
                    }

                    // The play state here comes from the playlist, which attachPlaylistToService
                    // copies from the service.
                    PlaybackState playerState = playlist.getPlaybackState();

                    // Play is hidden only for the current track while it plays, so a paused or
                    // preparing current track can still be restarted.
                    if (!isCurrentTrack || (playerState != PlaybackState.Playing))
                    {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack)
                    {
                        if ((playerState == PlaybackState.Playing) || (playerState == PlaybackState.Preparing))
                        {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playerState != PlaybackState.Stopped)
                        {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if ((null != audioService) && (0 < audioService.getPosition()))
                        {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (0 < audioCacheService.getInt(item.getUri()))
                    {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for files the cache service reports as ready.
                    if ((null != item) && audioCacheService.isReady(item.getUri()))
                    {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 0:
                // About dialog
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                    .setOnCancelListener(new InfoCancelListener(this))
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The cancel listener receives the activity, so cancelling the wait can act on the
                // running fetch.
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        // A running track info fetch is cancelled so that its callback does not reach a destroyed
        // activity.
        if (null != trackInfoTask)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // The image and background drawables are detached so the view no longer holds onto them
        // after the activity ends.
        if (null != backgroundImage)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Any row at or after listOffset opens the episode screen for that index, with the
        // playlist published through the manager.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0)
        {
            Intent showPlaylist = new Intent(this, Podcast12038_Episode.class);
            // CLEAR_TOP reuses an episode screen already in the task instead of stacking another
            // one.
            showPlaylist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showPlaylist.putExtra("TRACK_INDEX", trackIndex);

            Podcast12038_PlaylistManager.setCurrentPlaylist(playlist);

            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, showPlaylist));
        }

        super.onListItemClick(l, v, position, id);
    }

    private void showRefreshProgress()
    {
        // If the refresh item exists the spinner is shown at once and the pending flag is cleared;
        // otherwise the flag stays set until onCreateOptionsMenu can show it.
        boolean ready = false;

        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            ready = true;
        }

        refreshInProgress = !ready;
    }

    final void hideRefreshProgress()
    {
        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (null != shareItem)
            {
                // The share provider gets its intent when the menu is built, so its text reflects
                // the track at that moment.
                Object provider = shareItem.getActionProvider();
                com.actionbarsherlock.widget.ShareActionProvider shareProvider = (com.actionbarsherlock.widget.ShareActionProvider)provider;

                if (null != shareProvider)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        // The refresh item is kept only when a refresh is possible, and reattaching it here
        // replays a spinner that was requested before the menu existed.
        if (needRefreshAction)
        {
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean playlistHandled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (null != audioService)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());

                    startService(stopIntent);
                }
                playlistHandled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                playlistHandled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so the rebuilt list can return to the same
                // rows.
                saveListPosition();
                expandPlaylist();
                playlistHandled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                playlistHandled = true;
                break;

            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.repeat_mode_off:
                if (null != playlist)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    playlistHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (null != playlist)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    playlistHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (null != playlist)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    playlistHandled = true;
                }
                break;
            case R.id.goto_current_track:

                boolean goToCurrent = false;

                // Opening the current track needs the service to hold this playlist and a current
                // index other than -1, the same test that onPrepareOptionsMenu uses to show the
                // item.
                if ((null != playlist) &&
                    (null != audioService))
                {
                    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();

                    if (isPlaylistPlaying && (-1 != currentTrackIndex))
                    {
                        Intent showCurrentTrack = new Intent(this, Podcast12038_Episode.class);
                        showCurrentTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showCurrentTrack.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast12038_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(showCurrentTrack);
                        goToCurrent = true;
                    }
                }

                if (false == goToCurrent)
                {
                    Toast.makeText(this,
                     R.string.no_current_track,
                     Toast.LENGTH_LONG).show();
                }

                playlistHandled = true;
                break;
            default:
                break;
        }

        // Items handled here stop the chain; others go to the shared helper and then to the
        // superclass.
        return playlistHandled ||
            UiHelper.handleMenuItem(this, item) ||
            super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saving on every pause means the scroll position is stored before the activity can be
        // stopped or killed.
        saveListPosition();

        // Cleared here and set in onRetainNonConfigurationInstance.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch(id)
        {
            case DIALOG_TRACK_INFO:
                // The dialog is filled only while track info is showing and its view exists; each
                // section below is shown with its text or hidden with its heading and line when
                // the value is null or empty.
                if (showingTrackInfo && (null != trackInfoView))
                {
                    TextView subTitleTextView = null;

                    if ((null != (subTitleTextView = (TextView)trackInfoView.findViewById(R.id.title_text))) &&
                            (null != trackInfoTitle) &&
                            (0 < trackInfoTitle.length()))
                    {
                        subTitleTextView.setText(trackInfoTitle);
                    }
                    else
                    {
                        if (null != subTitleTextView)
                        {
                            subTitleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View separator = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if ((null != trackInfoArtist) &&
                            (0 < trackInfoArtist.length()))
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != text)
                        {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.GONE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (null != text)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }

                    separator = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if ((null != trackInfoAlbum) &&
                            (0 < trackInfoAlbum.length()))
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != text)
                        {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.GONE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (null != text)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }

                    separator = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if ((null != trackInfoYear) &&
                            (0 < trackInfoYear.length()))
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != text)
                        {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.GONE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (null != text)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }

                    separator = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((null != trackInfoShoutcast) &&
                            (0 < trackInfoShoutcast.length()))
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != text)
                        {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.GONE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (null != text)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }

                    separator = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if ((null != trackInfoDescription) &&
                            (0 < trackInfoDescription.length()))
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (null != text)
                        {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            // Posted to the scroll view so that it runs after this layout pass,
                            // when the restored content is in place.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (null != scrollView)
                            {
                                scrollView.post(new ScrollRunnable2(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (null != separator)
                        {
                            separator.setVisibility(View.GONE);
                        }
                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (null != text)
                        {
                            text.setVisibility(View.GONE);
                        }
                    }
                }

                break;

            case DIALOG_GETTING_TRACK_INFO:

                AudioItem item = null;

                // A null item means the fetch cannot start, so an error runnable is posted to the
                // UI thread.
                if (null != (item = trackInfoItem))
                {
                    // Live streams are queried by URI with the stream info task; other items go
                    // through the metadata callback.
                    if (item.getTrackType().isLiveStream())
                    {
                        trackInfoItem = item;
                        PodcastStreamInfoCallback callback = new PodcastStreamInfoCallback(this, item);
                        StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                    else
                    {
                        trackInfoItem = item;
                        PodcastListMetadataCallback callback = new PodcastListMetadataCallback(this, item);

                        if (item.isAsset())
                        {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;

                            try
                            {
                                String audioFile = item.getUri();

                                // Assets are looked up under the playlist folder when it is not
                                // empty, for example folder "audio" and URI "a.mp3" give
                                // "audio/a.mp3".
                                String folder = playlist.getFolder();

                                if (null != folder && !"".equals(folder))
                                {
                                    audioFile = folder + "/" + audioFile;
                                }

                                AssetFileDescriptor fileDescriptor = getAssets().openFd(audioFile);

                                task.execute(new AssetFileDescriptor[] {fileDescriptor});
                            }
                            catch (IOException ex)
                            {
                                // On a missing asset the fetch state is cleared and an updater for
                                // the item is posted to the UI thread.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (null != uiHandler) uiHandler.post(new PodcastListTrackUpdater(this, item));
                            }
                        }
                        else
                        {
                            // Items that are neither streams nor assets are read by URI with the
                            // file info task.
                            FileInfoTask metadataTask = new FileInfoTask(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[] {item.getUri()});
                        }
                    }
                }
                else
                {
                    if (null != uiHandler) uiHandler.post(new PodcastListTrackInfoErrorRunnable(this));
                }

                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The go to current track item is shown only when the service holds this playlist and it
        // has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (null != item)
        {
            boolean gotoCurrent = false;
            if ((null != playlist) &&
                (null != audioService))
            {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();

                if (isPlaylistPlaying && (-1 != currentTrackIndex))
                {
                    gotoCurrent = true;
                }
            }
            item.setVisible(gotoCurrent);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are resynchronised: an expanded status triggers a new
        // expansion, a saved status reloads the file if it is at most one day old, and any other
        // status does nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Podcast12038_PlaylistManager.readStatus(this);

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

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Held until onResume, which applies it to the list once and then drops it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore our scroll position, if saved
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;

        return(super.onRetainNonConfigurationInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the scroll position of the list view
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (null != trackInfoItem) outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (null != trackInfoView))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (null != scrollView)
            {
                // The scroll offset is read from the live view only while the dialog is showing;
                // otherwise the last stored value is saved.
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

        // Stored under StartProgressWhenActionReady, so that after a restart onCreateOptionsMenu
        // brings the spinner back.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read on every start, so preference changes made on another screen take effect when the
        // user returns.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        // The cache bind is issued only when neither bound nor pending; onStop clears both flags
        // after unbinding.
        if (!cacheServiceBound &&
            !cacheServiceBinding)
        {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null,
                    this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters and nulls it, so each start registers it once.
        if (null == audioCacheReceiver)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast12038$AudioCacheServiceReceiver(this);

            if (null != audioCacheReceiver)
            {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Its broadcasts are ignored unless the service holds this playlist.
        if (null == audioServiceReceiver)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast12038$AudioServiceReceiver(this);

            if (null != audioServiceReceiver)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (null == ringtoneReceiver)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast12038$SetRingtoneReceiver(this);

            if (null != ringtoneReceiver)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (null == playlistManagerReceiver)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast12038$PlaylistManagerReceiver(this);

            if (null != playlistManagerReceiver)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved only when it came from expansion and the manager is not already
        // saving or expanding, which would otherwise race with the result.
        if (playlistExpandable &&
            !Podcast12038_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (null != cacheLoadTask)
        {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding resets both flags so that the next onStart can bind again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindingRequested = false;
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (null != listAdapter)
        {
            // The adapter drops its cache store before the cache service is unbound, so the rows
            // stop using a disconnected service.
            listAdapter.setCacheStore(null);
        }

        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (null != audioCacheReceiver)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (null != audioServiceReceiver)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != ringtoneReceiver)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (null != playlistManagerReceiver)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped; setTrackTitle looks its view up again, and a null seek bar
        // makes the audio receiver skip position updates.
        trackTitleView = null;
        seekBar = null;

        // Any spinner is removed and the pending flag cleared, so a refresh that ends while
        // stopped does not leave it running.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService audioService = this.audioService;
    }
}
