/*
 * Shows a podcast playlist as a list screen and drives two bound services from it: a player
 * service and an audio cache service that downloads, deletes and stores resume positions. The
 * playlist is built straight from bundled track resources or, when those are expandable, obtained
 * through the playlist manager service, whose broadcasts reach the receivers registered in onStart
 * and update the shared fields here. Buttons, context menu items and options become intents or
 * calls to the services. onStart binds and registers, onStop saves, cancels, unbinds and
 * unregisters, so the service fields can be null and most paths check them.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast12018 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, passed as the maximum saved-playlist age when
     * loading.
     */
    private static final long EXPAND_FREQUENCY = 24 * 60 * 60 * 1000;
    /**
     * Name given to every playlist built here, in expandPlaylist and in the direct build in
     * onCreate.
     */
    private static final String PLAYLIST = "Podcast12018/podcast_playlist_466740_341420_12018";
    /**
     * File the playlist manager loads from and saves to.
     */
    private static final String PLAYLIST_FILENAME = "Podcast12018_playlist.json";
    /**
     * Keys in the activity's private preferences, written by savePlaybackPreferences;
     * restoreListPosition reads the list index and top.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String CURRENT_TRACK = "currentTrack";
    /**
     * Keys in the saved instance state bundle: onSaveInstanceState writes them and onCreate reads
     * them back.
     */
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String VIEW_LIST_STATE = "listState";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Key in the shared preferences file used by setRepeatMode and the repeat button.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog fills or
     * starts it.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int METADATA_DIALOG_ID = 3;

    // Context menu group ids
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION = 2;
    private static final int GROUP_SET_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    /**
     * Each context menu item carries one of these as its group id and the row position as its item
     * id; onContextItemSelected switches on the group.
     */
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_STREAM = 14;
    private static final int GROUP_PLAY = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_REWIND = 18;
    private static final int GROUP_DELETE_DOWNLOAD = 19;

    /**
     * Static, so it applies to every instance; when true, remote tracks not yet cached get
     * download items.
     */
    private static boolean showDownloadActions = true;
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Current cache check pass, cancelled and cleared in onStop.
     */
    CacheLoadTask cacheLoadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved with instance state so a recreated dialog can
     * return to it.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are requested; saved with instance state so a recreated activity shows
     * the info again.
     */
    AudioItem trackInfoItem;
    /**
     * Running details lookup, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the track resources are expandable, so the playlist goes through the manager and
     * is saved in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateListAdapter starts track 0 if the player is stopped, or paused on another
     * playlist, and then clears it.
     */
    boolean pendingPlaybackSync;
    private boolean retainingInstance;
    /**
     * List scroll state taken in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh action item; null when the menu has no refresh entry or has not been built.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu then
     * shows it.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index in the context menu and click handlers.
     */
    private int listOffset;
    /**
     * Playlist the list shows; the playlist receiver replaces it and the cache and player
     * receivers read it.
     */
    Playlist playlist;
    CacheStore playlistSource;
    /**
     * Cleared in onStop; while null the position receiver skips its updates.
     */
    SeekBar seekBar;
    /**
     * Elapsed-time label, looked up by the position receiver on first use.
     */
    TextView timeCurrentView;
    /**
     * Cached title view, cleared in playTrack and onStop so setTrackTitle finds it again.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * Last text passed to setTrackTitle, saved with instance state.
     */
    private String statusText;
    /**
     * Bound player service; onDestroy sets it to null.
     */
    AudioService audioService;
    private Podcast12018$AudioServiceReceiver audioReceiver;
    /**
     * Together with cacheServiceBinding, stops onStart from binding twice and tells onStop whether
     * to unbind.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    AudioCacheService audioCacheService;
    private Podcast12018$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast12018$SetRingtoneReceiver ringtoneReceiver;
    private Podcast12018$PlaylistManagerReceiver playlistReceiver;
    int themeId = -1;
    /**
     * Default play mode, read from preferences on each onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;
    /**
     * One toast reused by setRepeatMode, so quick taps replace its text instead of queueing new
     * toasts.
     */
    private Toast toast = null;
    /**
     * With playerBindPending, guards against a second player bind and tells onStop whether to
     * unbind.
     */
    boolean serviceBound = false;
    private boolean playerBindPending = false;
    /**
     * Gate the set-ringtone, set-notification and set-alarm context actions.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean shareMenuEnabled = false;
    boolean unusedFlag = false;
    /**
     * Handler on the thread that constructs the activity, used to post error notices from
     * onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * The same connection objects must be passed to unbindService in onStop as were used to bind.
     */
    private ServiceConnection audioServiceConnection = new Podcast12018AudioConnection(this);
    private ServiceConnection cacheServiceConnection = new AudioCacheConnection2(this);
    private DelayedRunner cacheObserver;
    Runnable updateRunnable;

    /**
     * Builds the cache callback and the update runnable in the constructor, so both exist before
     * onCreate runs.
     */
    public Podcast12018() {
        super();
        cacheObserver = new DelayedRunner(new CacheCallback(this));
        updateRunnable = new UpdateRunnable(this);
    }


    /**
     * Builds share text for one item: the title, then album, artist and a formatted date in
     * parentheses when present, then the uri; with no title only the uri is used. For title T,
     * artist A and no album or date, the inner text is "T (A) " followed by the uri. A null item
     * gives listening_to around an empty string.
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String nowPlaying = "";
        String title;

        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getDate();

                // Empty strings count as absent, so no empty parentheses or stray commas appear.
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;

                if (showAlbum || showArtist || showYear) {
                    title += " (";
                    if (showAlbum) {
                        title += album;
                        if (showArtist) {
                            title += ", " + artist;
                        }
                        if (showYear) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date in the device's locale.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (showArtist) {
                        title += artist;
                        if (showYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (showYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                // The title is non-empty on this branch, so a space always separates it from the
                // uri.
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.getUri();
            } else {
                title = audioItem.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = audioItem.getUri();
                }
            }

            nowPlaying = title;
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks the ringtone service to install the track at position as ringtone, notification or
     * alarm sound after checking, in order: storage mounted, a playlist, a valid index, a non-live
     * track, and telephony for ringtones. Each failed check shows a toast and stops.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // Any state other than mounted, including read-only, is refused.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // Live streams are refused for every sound type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSetTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone needs a device with telephony
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // This local shadows the field of the same name. With no TelephonyManager
                        // the device counts as able; PHONE_TYPE_NONE blocks only the ringtone
                        // type, so notification and alarm sounds still go through.
                        boolean canSetRingtone =
                                telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (!canSetRingtone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setIntent = new Intent(this, SetRingtoneService.class);
                            setIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", audioItem);
                            // The playlist folder travels with the item, matching how
                            // onPrepareDialog prefixes asset uris with it.
                            setIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSetTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file; the answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver. onCreate passes 0 when
     * track info is pending and one day otherwise.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.action.LOAD", null,
                this, Podcast12018_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and later swaps the playlist and, when bound, the
     * cache store into the existing one; then restores the saved scroll and, if requested, syncs
     * playback once. A null listView does nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // audioCacheService may still be null here; a later call fills it in through the
                // else branch.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast12018));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        // A null service never replaces the store, so the old one stays until
                        // onStop clears it.
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Runs after every adapter update, so a reload returns the list to the position saved
            // in preferences.
            restoreListPosition();

            if (pendingPlaybackSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistSame = playlist.isSamePlaylist(servicePlaylist);
                // Starts from the top only when nothing plays, or when paused audio belongs to
                // another playlist; paused audio of this playlist is left to resume.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistSame)) {
                    playTrack(0);
                }
                // Cleared even when nothing started, so the sync runs at most once per request.
                pendingPlaybackSync = false;
            }
        }
    }

    /**
     * Reads the row and pixel offset written by savePlaybackPreferences; with nothing saved both
     * are 0, showing the first row at the top.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int seekPosition = preferences.getInt(LIST_INDEX, 0);
            int top = preferences.getInt(LIST_TOP, 0);
            ListView listView = getListView();
            listView.setSelectionFromTop(seekPosition, top);
        }
    }

    /**
     * Applies the mode to the player and to the local playlist when present, stores its name for
     * the repeat button's next cycle, then shows the message when one is given; the options menu
     * passes null to stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Save the repeat mode for initializing the player
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                // commit writes synchronously, so the new mode is stored before the repeat button
                // can read it again.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // The toast is created once with empty text; each call then sets its text and
                // shows it.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Stores the text for instance state and shows it in the title view, finding that view on
     * first use; without such a view only the stored text changes.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts a cache check pass; onStop cancels it through cacheLoadTask.
     */
    final void startCacheLoad() {
        cacheLoadTask = new CacheLoadTask(this);
        cacheLoadTask.execute();
    }

    // True when the cache service holds a downloaded file for the uri
    final boolean isDownloadAvailable(String uri) {
        // Short-circuits before touching storage when unbound or the uri is empty; getPath maps
        // the uri to its cache file, whose existence decides the answer.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index current, hands the playlist to the player and starts playback with any saved
     * resume position, binding if not yet bound. The item is read from the list adapter at the
     * same index used for the playlist.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Requires the list adapter to exist; the item checked below comes from it, not from the
        // playlist.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        // Without a bound player nothing plays, though the current index has already moved.
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setActive(true);
            // Uses the service's own play action and class, so the intent reaches the bound
            // player.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A negative stored value means no resume point; 0 or more is sent as the seek
                // target, so a stored 90000 becomes SEEK_TO 90000.
                int seekPosition = audioCacheService.getInt(audioItem.getUri());
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
                }
            }

            startService(intent);
            // Dropping the cached view makes setTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                // Marked pending before the callback, so bindAudioService will not bind again and
                // onStop still unbinds.
                playerBindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track where possible
    final void syncWithService(Playlist newPlaylist) {
        // Does nothing without a player or a new playlist. If the player holds another object that
        // is not the same playlist, it returns early and the player keeps its own. Otherwise the
        // new playlist takes the player's current track, found by item and then by uri, plus its
        // playback state, and is then given to the player.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logDebugInfo();
                // When the player already holds the activity's object no track mapping is needed;
                // only the playback state is copied.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // Is the current song part of the updated playlist?
                    if (currentTrack == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOfItem(currentItem);
                            if (currentTrack == -1) {
                                // The uri lookup finds the same track when item identity differs,
                                // such as after a reload.
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // A track not found (-1) leaves the new playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to its label; only ringtone, notification and alarm are accepted
     * and any other value throws IllegalArgumentException.
     */
    private String getSetTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Builds a playlist with the name and play settings but without loading tracks, publishes it
     * as the manager's current playlist, and asks the manager to fill it from the four track
     * resource arrays and save the result; the answer arrives as PLAYLIST_EXPANDED or an error
     * status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast12018_PlaylistManager.class);
        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
        Playlist expandedPlaylist = playlistBuilder
                .setName(PLAYLIST)
                .setAdvanceMode(AdvanceMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity(Podcast12018_Episode.class.getName())
                .build();
        if (expandedPlaylist != null) {
            Podcast12018_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12018_track_files);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12018_track_titles);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12018_track_descriptions);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12018_track_types);

            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner runs until the playlist receiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // On a build failure the list is refreshed with the playlist the activity already
            // holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }


    /**
     * Picks the shuffle mode from the activity playlist, else the player, else SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffle = null;

        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    shuffle = audioService.getShuffleMode();
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffle;
    }

    /**
     * Saves the first visible row and its pixel offset, plus playback state and current track when
     * a playlist exists; restoreListPosition reads the first two back. Called from onPause and
     * before a refresh.
     */
    private void savePlaybackPreferences() {
        int pos = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        // With no rows laid out the offset is 0; a row scrolled partly off gives a negative top
        // such as -40, which setSelectionFromTop reapplies.
        int top = (item == null) ? 0 : item.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, pos);
                editor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when both sides exist and the player holds the same playlist as the list; it does not
     * check whether audio is actually playing.
     */
    final boolean isCurrentTrackPlaying() {
        boolean playing;

        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            playing = playlist.isSamePlaylist(servicePlaylist);
        } else {
            playing = false;
        }

        return playing;
    }

    /**
     * Takes share text from the player when it is active (its now-playing text plus the item uri),
     * otherwise from the local current item; when both give nothing the activity title is used.
     * With no active player and current index -1, the result is listening_to around the title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";

        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            // The placeholder no_track text is skipped, though the item uri may still be appended.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlaying = formatNowPlaying(playlist.getCurrentItem());
            }
        }

        if (nowPlaying.length() == 0) {
            String app = UiHelper.getActivityTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, app);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh item when it exists; otherwise records the request, which
     * onCreateOptionsMenu honours once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the spinner and any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Publishes the activity playlist as the manager's current playlist and asks the manager to
     * write it; the intent carries only the filename, so setCurrentPlaylist must run before
     * startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.action.SAVE", null,
                this, Podcast12018_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast12018_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the player once with a START intent; the pending flag blocks a second bind until
     * onStop clears both flags.
     */
    final void bindAudioService() {
        // Bind to the player service
        if (!serviceBound && !playerBindPending) {
            playerBindPending = true;
            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper's back handling runs before the default finish.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes transport buttons to the player and the shuffle and repeat indicators to local state.
     * Prev and next go to the player only when it plays this playlist; otherwise they move the
     * local current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist.
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentTrackPlaying()) {
                    // isCurrentTrackPlaying being true implies audioService is not null here.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentTrackPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode = getShuffleMode();
                ShuffleMode newShuffleMode;
                String toastText;

                // Toggles between SEQUENTIAL and SHUFFLE; any other mode also becomes SEQUENTIAL.
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    newShuffleMode = ShuffleMode.SHUFFLE;
                    toastText = getString(R.string.audio_shuffle_is_on);
                } else {
                    newShuffleMode = ShuffleMode.SEQUENTIAL;
                    toastText = getString(R.string.audio_shuffle_is_off);
                }
                // The new mode is applied, and the toast shown, only when a playlist exists.
                if (playlist != null) {
                    playlist.setShuffleMode(newShuffleMode);
                    Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.indicator_repeat_box) {
                SharedPreferences settings = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);
                // The stored name cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; valueOf
                // throws if the preference holds an unknown name.
                RepeatMode newRepeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));

                switch (newRepeatMode) {
                    case OFF:
                        newRepeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(newRepeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        newRepeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(newRepeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        newRepeatMode = RepeatMode.OFF;
                        setRepeatMode(newRepeatMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list row, offset by listOffset into a playlist index, and the group id
     * picks the action. Known groups report handled even when a guard skipped the action; unknown
     * groups and item id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        Intent intent = null;
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case GROUP_SET_RINGTONE:
                    if (canSetRingtone) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_SET_NOTIFICATION:
                    if (canSetNotification) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_SET_ALARM:
                    if (canSetAlarm) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE:
                    if (canShare) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Same formatting as the share menu, but for the chosen row
                                // instead of the current track.
                                String nowPlaying = formatNowPlaying(audioItem);
                                if (nowPlaying.length() == 0) {
                                    String app = UiHelper.getActivityTitle(this, themeId);
                                    nowPlaying = getString(R.string.listening_to, app);
                                }

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                                intent = shareIntent;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem derivedItem = playlist.getItem(position);
                        if (derivedItem != null) {
                            derivedItem.getTrackType().isLiveStream();
                            // Stored for onPrepareDialog, which starts the lookup when the
                            // metadata dialog is shown.
                            trackInfoItem = derivedItem;
                            showDialog(METADATA_DIALOG_ID);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only remote, non-live items can be downloaded; others are ignored.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            String uri = audioItem.getUri();
                            if (audioCacheService != null) {
                                // Mirrors the fallback below: the last argument is true here and
                                // false for a plain download, as the AUTOPLAY extra is.
                                audioCacheService.download(uri, false, true);
                            } else {
                                // Without a bound cache service the request goes as a start
                                // intent; the cache receiver plays the track when the resulting
                                // broadcast carries AUTOPLAY true.
                                Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", uri);
                                downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            String uri = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.download(uri, false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", uri);
                                downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String uri = audioItem.getUri();
                            audioCacheService.cancelDownload(uri);
                        }
                    }
                    break;
                case GROUP_STREAM:
                    // Stream and play both go through playTrack here.
                    playTrack(position);
                    break;
                case GROUP_PLAY:
                    playTrack(position);
                    break;
                case GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is current in the playlist the
                        // player holds.
                        boolean pause = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (pause) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean stop = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (stop) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean restart = false;
                        // For the playing row the player seeks to 0 and the saved resume position
                        // is reset; for any other row only the saved position is reset, which
                        // needs the cache service.
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            // Rewind the current track
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(position), 0);
                            }
                            restart = true;
                        } else {
                            // Reset the saved resume position
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(position), 0);
                                restart = true;
                            }
                        }
                        // Rows are redrawn only when something was reset.
                        if (restart) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GROUP_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String uri = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    return handled;
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up layout, theme and context menu and restores track info and refresh state, then gets
     * a playlist: through the manager when the track resources are expandable, or built directly
     * from them otherwise. If the manager is already busy, only refresh state is set and its
     * broadcasts bring the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            // themeId -1 means the theme index has not been resolved yet.
            themeId = UiHelper.getActivityIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB 0x7f333333: dark grey at alpha 127 of 255, about half opaque.
            int frostingColor = 0x7f333333;
            frostingView.setBackgroundColor(frostingColor);
        }

        boolean showTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // Track info is shown again after recreation if the dialog was open or a lookup was
            // still running.
            showTrackInfo = showingTrackInfo || trackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores a pending spinner request, which onCreateOptionsMenu honours.
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        pendingPlaybackSync = false;

        // No new load starts while the manager is already loading or expanding, such as after a
        // rotation.
        if (!Podcast12018_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12018_track_types, R.array.Podcast12018_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With the info dialog pending maxAge is 0; on a plain start it is 86,400,000.
                long maxAge = (showingTrackInfo || showTrackInfo) ? 0L : EXPAND_FREQUENCY;
                loadPlaylist(maxAge);
            } else {
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                // Non-expandable resources give the full track list at once, so the adapter is
                // filled without a manager round trip.
                playlist = playlistBuilder
                        .setName(PLAYLIST)
                        .loadTracks(this, R.array.Podcast12018_track_files, R.array.Podcast12018_track_titles, R.array.Podcast12018_track_descriptions, R.array.Podcast12018_track_types)
                        .setAdvanceMode(AdvanceMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity(Podcast12018_Episode.class.getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // On recreation these flags come from the bundle; on a fresh start they are computed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12018_track_types, R.array.Podcast12018_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast12018_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then control music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentView);

        ThemeHelper2.apply(this);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu from cache and playback state. Remote tracks not yet cached get
     * download, cancel and stream items; local, cached or otherwise ready tracks get play, pause,
     * stop and delete items. Pause, stop and rewind appear only for the row current in the
     * player's playlist, except that rewind also appears when a resume position is saved. Without
     * a bound cache service only share can appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items keep the raw list position as their id; onContextItemSelected adds listOffset
        // again.
        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                boolean playing;
                AudioItem audioItem = playlist.getItem(position);

                if (audioItem != null) {
                    String title = audioItem.getTitle();
                    menu.setHeaderTitle(title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (audioCacheService != null) {
                    CacheStatus cacheStatus;

                    // Remote, not a local file and not ready in the cache, so this branch treats
                    // the track as remote-only.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isReady(audioItem.getUri())) {
                        // Remote track that has not been downloaded
                        if (showDownloadActions) {
                            String uri = audioItem.getUri();
                            cacheStatus = audioCacheService.getItemState(uri);
                            // Queued, downloading, downloaded or playing items are not offered for
                            // download again.
                            boolean downloadable = cacheStatus != CacheStatus.QUEUED && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING;
                            if (downloadable) {
                                // Download-and-play is hidden while the item streams.
                                if (audioCacheService.getItemState(audioItem.getUri()) != CacheStatus.STREAMING) {
                                    menu.add(GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                            }
                        }

                        String uri = audioItem.getUri();
                        boolean cancellable = audioCacheService != null && audioCacheService.getItemState(uri) == CacheStatus.DOWNLOADING;
                        if (cancellable) {
                            menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                        }

                        String streamUri = audioItem.getUri();
                        cacheStatus = audioCacheService.getItemState(streamUri);
                        // Streaming is offered unless the item already streams, downloads, is
                        // downloaded or plays.
                        boolean streamable = cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING;
                        if (streamable) {
                            menu.add(GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                        }

                        playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        // Here the player's own state decides; the local branch below uses the
                        // playlist's stored playback state instead.
                        if (playing && audioService.isPlaying()) {
                            menu.add(GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playing && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            if (audioCacheService.getInt(audioItem.getUri()) > 0) {
                                // Rewind is also available if the file can be resumed
                                menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        // Local, downloaded or not downloadable track
                        playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        PlaybackState currentState = playlist.getPlaybackState();

                        // Play is offered for every row except the current row while Playing; a
                        // current row in Preparing still gets play.
                        if (!playing || currentState != PlaybackState.Playing) {
                            menu.add(GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                        }
                        if (playing) {
                            if (currentState == PlaybackState.Playing || currentState == PlaybackState.Preparing) {
                                menu.add(GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                            }
                            if (currentState != PlaybackState.Stopped) {
                                menu.add(GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                            }
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getInt(audioItem.getUri()) > 0) {
                            // Rewind is also available if the file can be resumed
                            menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }

                        // Delete appears only when the cache reports a ready copy.
                        if (audioItem != null && audioCacheService.isReady(audioItem.getUri())) {
                            menu.add(GROUP_DELETE_DOWNLOAD, info.position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
                if (canShare) {
                    menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Each dialog is created once; its contents are filled, or its lookup started, in
     * onPrepareDialog each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Podcast12018InfoOkListener(this))
                        .setOnCancelListener(new Podcast12018InfoCancelListener(this))
                        .create();
                break;
            case METADATA_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new MetadataCancelListener(this));
                break;
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the menu, wires the share provider only when sharing is enabled, and keeps the
     * refresh item only when needed, showing a pending spinner on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    // A named history file lets the provider rank share targets by past choices.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                // A spinner requested before the menu existed is shown now.
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running details lookup, drops the player reference and releases the album art
        // drawables.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            // Passing true allows the running task's thread to be interrupted.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            // Clearing both drawables lets their images be released with the view.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped track; the playlist reaches it through the manager's
     * static current playlist, not the intent.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast12018_Episode.class);
            // CLEAR_TOP reuses an existing episode screen in the task instead of stacking another
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast12018_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when handled here or by the common menu helper; otherwise the superclass
        // decides.
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                // Stop playing music
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so updateListAdapter returns the list to it
                // after the expanded playlist arrives.
                savePlaybackPreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off:
                // Repeat options need a playlist; without one they are left to the common helper.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                    int localTrack = playlist.getCurrentIndex();

                    // Works only when the list's playlist is the one playing and has a current
                    // track; onPrepareOptionsMenu uses the same test for visibility.
                    if (samePlaylist && localTrack != -1) {
                        intent = new Intent(this, Podcast12018_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", localTrack);
                        Podcast12018_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                break;
        }

        return (handled || UiHelper.handleMenuItem(this, item)) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Scroll and playback preferences are saved each time the screen leaves the foreground.
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPreferences();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills the track info dialog from the stored fields, hiding heading, line and text for
        // each empty field. For the metadata dialog it starts the lookup that fits the item:
        // stream info for live streams, metadata from an asset file descriptor for assets, file
        // info otherwise.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                // Contents are filled only once the info has arrived; the stored strings also
                // survive recreation through the bundle.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;

                    View lineView;
                    View headingView;

                    // Track Title
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String title;
                        // An empty title falls back to the track_has_no_title text; other empty
                        // fields are hidden instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }

                    // Artist Title
                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        String artist = trackInfoArtist;
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(artist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album Title
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        String album = trackInfoAlbum;
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(album);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        String year = trackInfoYear;
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(year);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        String shoutcast = trackInfoShoutcast;
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(shoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        String description = trackInfoDescription;
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view's queue so it runs after the new text
                                // has been laid out.
                                scrollView.post(new Podcast12018ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case METADATA_DIALOG_ID:
                if (trackInfoItem != null) {
                    AudioItem audioItem = trackInfoItem;
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Live streams are queried through their stream url
                        trackInfoItem = audioItem;
                        RingtoneTaskCallback streamCallback = new RingtoneTaskCallback(this, audioItem);
                        StreamTrackInfoTask streamTrackInfoTask = new StreamTrackInfoTask(streamCallback);
                        trackInfoTask = streamTrackInfoTask;
                        streamTrackInfoTask.execute(audioItem.getUri());
                    } else {
                        trackInfoItem = audioItem;
                        Podcast12018TrackInfoCallback trackInfoCallback = new Podcast12018TrackInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
                            trackInfoTask = metadataTask;
                            try {
                                String uri = audioItem.getUri();
                                String folder = playlist.getFolder();
                                // Asset paths are relative to the playlist folder when one is set,
                                // so folder f and uri t.mp3 open f/t.mp3.
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(uri);
                                metadataTask.execute(fileDescriptor);
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                                // Clear the pending track info request
                                trackInfoTask = null;
                                trackInfoItem = null;
                                // Notify the user of the error
                                if (mainHandler != null) {
                                    mainHandler.post(new Podcast12018TrackInfoErrorRunnable(this, audioItem));
                                }
                            }
                        } else {
                            FileInfoTask fileInfoTask = new FileInfoTask((trackInfoCallback));
                            trackInfoTask = fileInfoTask;
                            String uri = audioItem.getUri();
                            fileInfoTask.execute(uri);
                        }
                    }
                } else {
                    // Report that there is no item to query
                    if (mainHandler != null) {
                        // With no stored item the missing-info notice is posted instead of
                        // starting a lookup.
                        mainHandler.post(new TrackInfoMissingRunnable(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows go-to-current-track only when the list's playlist is the player's and has a
        // current track.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                int localTrack = playlist.getCurrentIndex();

                boolean enable = samePlaylist && localTrack != -1;
                menuItem.setVisible(enable);
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // For expandable playlists, re-syncs when the screen comes back: an EXPANDED status starts
        // a fresh expansion and SAVED a reload; other statuses do nothing.
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Podcast12018_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload, accepting a saved playlist up to a day old
                loadPlaylist(EXPAND_FREQUENCY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view can take it.
        listState = savedInstanceState.getParcelable(VIEW_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is keeping this instance; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
 
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves list scroll, track info fields and refresh flags for onCreate and
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);

        // Also kept in the field so onResume can reapply it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(VIEW_LIST_STATE, listState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The offset is read live from the dialog only while it is showing; otherwise none
                // is saved and onCreate reads 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);

    }

    @Override
    protected void onStart() {
        // Binds both services once and registers the four receivers; the null and pending checks
        // skip work already done when onStart repeats without onStop.
        super.onStart();

        LifecycleHelper.onStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        // Bind to cache service
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            // BIND_AUTO_CREATE starts the cache service if it is not running.
            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up filters for receivers
        if (audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast12018$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast12018$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast12018$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast12018$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist, cancels the cache pass, unbinds both services, detaches
        // the cache store from the adapter and unregisters all four receivers, clearing each field
        // so the next onStart redoes the work.
        super.onStop();

        // Skipped while the manager is saving or expanding, since an expansion already saves its
        // result.
        if (playlistExpandable && !Podcast12018_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // A pending bind is undone too, since bindService was already called.
        if (serviceBound || playerBindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            playerBindPending = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // Detached so the adapter stops using the cache service once it is unbound.
            adapter.setCacheStore(null);
        }

        // Same rule as the player: a pending bind is also undone.
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The title view is looked up again by setTrackTitle; a null seek bar makes the position
        // receiver skip its updates.
        trackTitleView = null;
        seekBar = null;

        // Drops any spinner and any pending spinner request.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
