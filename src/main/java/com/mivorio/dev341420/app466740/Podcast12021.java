/*
 * A list screen for one podcast playlist. Playback goes through the bound AudioService, downloads
 * and saved play positions through AudioCacheService, and loading, saving and expansion of the
 * playlist through the Podcast12021_PlaylistManager service. onStart binds both services and
 * registers four broadcast receivers; onStop saves an expandable playlist, unbinds both services
 * and unregisters the receivers, so service events reach the UI only while the activity is
 * started. A non-expandable playlist is built directly from track resource arrays in onCreate. An
 * expandable one arrives asynchronously: loadPlaylist or expandPlaylist sends a request, and
 * PlaylistManagerReceiver installs the result in the playlist field. The adapter, the context and
 * options menus and the track info dialogs all read that field, and list rows map to playlist
 * indexes by adding listOffset.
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

public class Podcast12021 extends SherlockListActivity implements View.OnClickListener
{
    //
    // Context menu group ids.
    //
    private static final int CM_RINGTONE = 1;
    /**
     * Group ids tell onContextItemSelected which action was chosen; the item id of each context
     * menu entry carries the list row instead.
     */
    private static final int CM_NOTIFICATION = 2;
    private static final int CM_ALARM = 3;
    private static final int CM_SHARE = 4;
    private static final int CM_TRACK_INFO = 6;
    private static final int CM_TRACK_BUFFER = 11;
    private static final int CM_TRACK_DOWNLOAD = 12;
    private static final int CM_CANCEL_DOWNLOAD = 13;
    private static final int CM_STREAM = 14;
    private static final int CM_PLAY = 15;
    private static final int CM_PAUSE = 16;
    private static final int CM_STOP = 17;
    private static final int CM_REWIND = 18;
    private static final int CM_DELETE_DOWNLOAD = 19;

    //
    // Dialog ids.
    //
    private static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refreshes it before every showing.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Gates the download and download-and-play entries that onCreateContextMenu offers for remote
     * items not yet cached.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Looks up resources by name, such as the action bar's button_grid drawable in onCreate.
     */
    private static ThemeHelper resourceHelper = new ThemeHelper(); 
    /**
     * The latest cache check started by runCacheCheck; onStop cancels it and clears the reference.
     */
    CacheCheckTask cacheLoadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track info fields saved and restored through the instance state and shown by
     * onPrepareDialog; a null or empty value hides that field's heading, rule and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. CM_TRACK_INFO sets it, onPrepareDialog starts
     * the fetch for it, and onSaveInstanceState keeps it across a restart.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running track info task; onDestroy cancels it.
     */
    TrackInfoTask backgroundTask;
    /**
     * True when the track resources describe an expandable playlist, which is loaded, saved and
     * reloaded through the playlist manager instead of built in place.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request for refreshListAdapter to start track 0 if the service is idle or paused on
     * another playlist; onCreate resets it to false.
     */
    boolean listNeedsReload;
    private boolean configChangePending;
    /**
     * List scroll state held between onRestoreInstanceState or onSaveInstanceState and the next
     * onResume.
     */
    private Parcelable savedListState;
    /**
     * The action bar refresh item, or null before the menu exists or when the item was removed
     * because no refresh action is needed.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means a spinner was requested before refreshMenuItem existed; onCreateOptionsMenu shows
     * it once the item is found.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get the playlist index in the click and context menu
     * handlers.
     */
    private int listOffset;
    /**
     * The playlist shown in the list, shared with the broadcast receivers, which replace it when a
     * load or expansion finishes.
     */
    Playlist playlist;
    CacheStore playlistListener;
    /**
     * Read by AudioServiceReceiver for position updates; onStop sets it to null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView artworkView;
    /**
     * Last text passed to setTrackTitle, kept in the instance state.
     */
    private String statusText;
    /**
     * The bound playback service, or null before connection and after onDestroy; most playback
     * actions check it first.
     */
    AudioService audioService;
    private Podcast12021$AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBound marks a live binding and audioCacheBinding a bind in flight; onStart checks
     * both so the cache service is bound once.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast12021$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast12021$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast12021$PlaylistManagerReceiver playlistManagerReceiver;
    int themeId = -1;
    private PlayMode playbackMode = PlayMode.STREAM;
    private Toast statusToast = null;
    /**
     * Same pair of flags for the audio service: bindAudioService checks both, and onStop clears
     * both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Gate the ringtone, notification and alarm context actions in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled gates the per-row share entry; shareMenuEnabled decides whether the action bar
     * share provider is kept.
     */
    private boolean shareEnabled = true;    
    private boolean shareMenuEnabled = false;
    boolean syncPending = false;
    /**
     * Created on the main thread, so runnables posted from onPrepareDialog run there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Connection callbacks for the two bound services.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    private DelayedRunner itemLoader = new DelayedRunner(new VisibilityToggleRunnable(this));
    /**
     * Progress updater that holds a reference to this activity.
     */
    Runnable refreshRunnable = new ProgressUpdateRunnable(this);

    /**
     * Build "Now Playing" text for the specified item.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // A null item yields the listening_to text with an empty argument.
        String line1 = "";
        
        if (item != null)
        {
            String title = item.getTitle();
            
            // A titled item becomes title, an optional parenthesised list of album, artist and
            // date, then the URI; an untitled item becomes just its URI.
            if ((title != null) && (title.length() > 0))
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                
                line1 = title;
                // The parentheses appear only if at least one of album, artist or year is present.
                // Example: title "Show", artist "Host", no album or year gives "Show (Host) "
                // followed by the URI.
                if (haveAlbum || haveArtist || haveYear)
                {
                    line1 = line1 + " (";
                    // Parts are comma-joined in album, artist, date order. The else branch starts
                    // with the first part present, so no leading comma is produced.
                    if (haveAlbum)
                    {
                        line1 = line1 + album;
                        if (haveArtist)
                        {
                            line1 = line1 + ", " + artist;
                        }
                        if (haveYear)
                        {
                            // The year goes through DateParser.parse and is shown as an
                            // abbreviated date, not as the raw year string.
                            line1 = line1 + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else
                    {
                        if (haveArtist)
                        {
                            line1 = line1 + artist;
                            if (haveYear)
                            {
                                line1 = line1 + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        else
                        {
                            if (haveYear)
                            {
                                line1 = line1 + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                                                         DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    line1 = line1 + ")";
                }
                // line1 already holds a non-empty title here, so a single space always separates
                // it from the URI.
                line1 = ((line1.length() > 0) ? line1 + " " : line1) + item.getUri();
            }
            else
            {
                // An untitled item falls back to its URI, with null or empty mapped to the empty
                // string.
                line1 = item.getUri();
                if ((line1 == null) || (line1.length() <= 0))
                {
                    line1 = "";
                }
                else
                {
                    line1 = item.getUri();
                }
            }
        }
        // getString substitutes line1 into the listening_to format resource.
        return getString(R.string.listening_to, line1);
    }
    
    /**
     * Set the specified type of ringtone on this device. Live streams cannot be used.
     * 
     * @param trackIndex The index of the track to set as a ringtone.
     * @param ringtoneType The type of ringtone to set (e.g. ringtone, notification sound, alarm sound).
     */
    private void setRingtone(int trackIndex,
                             int ringtoneType)
    {
        // Setting a sound requires mounted external storage; otherwise the error toast names the
        // requested type via getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            //
            // Determine the currently selected audio item.
            //
            if (playlist != null)
            {
                AudioItem item = null;
                
                // An invalid index leaves item null and leads to the could-not-get-item toast, not
                // an exception.
                if (playlist.isValidIndex(trackIndex))
                {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null)
                {
                    //
                    // Commence setting the ringtone to this new sound
                    //
                    if (item.getTrackType().isLiveStream())
                    {
                        String errorText;
        
                        errorText = getString(R.string.unable_to_set_live_stream, 
                                              getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, 
                                errorText, 
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // A device whose phone type is NONE may still set notification and alarm
                        // sounds; only TYPE_RINGTONE is refused there.
                        TelephonyManager telephonyManager= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        boolean phoneEnabled = true;
                        
                        if (telephonyManager != null)
                        {
                            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                            {
                                phoneEnabled = false;
                            }
                        }
                        if ((!phoneEnabled) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                        {
                            Toast.makeText(this, 
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The work is done by SetRingtoneService. It receives the item, the
                            // playlist's folder and the type, and its RINGTONE_SET and ERROR
                            // broadcasts go to SetRingtoneReceiver.
                            Intent intent = new Intent(this, 
                                                       com.mivorio.dev341420.app466740.SetRingtoneService.class);
                
                            intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(intent);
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
            String errorText;
            
            // getRingtoneTypeName throws IllegalArgumentException for any type other than
            // ringtone, notification or alarm; the three context menu callers pass only those.
            errorText = getString(R.string.unable_to_set_no_external_storage, 
                                  getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, 
                           errorText, 
                           Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Ask the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // Sends a LOAD request to the playlist manager service; the outcome comes back as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
        Intent serviceIntent;
        
        serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.LOAD", 
                                   null, 
                                   this, 
                                   Podcast12021_PlaylistManager.class);
        // The same file name is used by expandPlaylist and savePlaylist, so load, expand and save
        // all work on one saved playlist.
        serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12021_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(serviceIntent);
    }
    
    /**
     * Ensure the current list adapter is connected to the current playlist and sync any existing
     * service to the adapter.
     * 
     * @param listView The list view that contains this list.
     */
    void refreshListAdapter(ListView listView)
    {
        if (listView != null)
        {
            // The first call creates the adapter with the current playlist and cache service,
            // either of which may still be null. Later calls swap in the current playlist and,
            // once bound, the cache store.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                                                   playlist,
                                                   audioCacheService,
                                                   R.layout.podcast_list_row_podcast12021));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                    // A null cache service is not pushed into an existing adapter, which keeps its
                    // previous store until onStop clears it.
                    if (audioCacheService != null)
                    {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            
            if (prefs != null)
            {
                // Restores the first visible row and its pixel offset written by
                // savePlaybackState; with no saved values the list starts at row 0, offset 0. This
                // runs on every refresh, including after an expansion.
                int firstVisibleIndex = prefs.getInt("listIndex", 0);
                int firstVisibleTop = prefs.getInt("listTop", 0);
    
                getListView().setSelectionFromTop(firstVisibleIndex, firstVisibleTop);
            }
            // listNeedsReload acts once, and only when both a playlist and a bound service exist;
            // otherwise it stays set for a later call.
            if ((listNeedsReload) && (playlist != null) && (audioService != null))
            {
                boolean serviceWithMe = playlist.isSamePlaylist(audioService.getPlaylist());
                
                // Track 0 starts when the service is stopped, or when it is paused on a different
                // playlist. A service that is playing, or paused on this playlist, is left alone.
                if ((audioService.isStopped()) || (audioService.isPaused() && !serviceWithMe))
                {
                    playTrackAt(0);
                }
                listNeedsReload = false;
            }
        }
    }

    /**
     * Check whether the cached copy of the specified item exists on the file system.
     */
    boolean isCachedFilePresent(String uri)
    {
        // Short-circuit order keeps getPath from running without a cache service or with a null or
        // empty URI; each of those cases returns false.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Ensure the service always has the current playlist as part of its configuration.
     */
    void syncPlaylistWithService(Playlist playlist)
    {
        // With no playlist in the service, the argument is simply installed. If the service's
        // playlist is this.playlist, only the playback state is copied. If it isSamePlaylist the
        // argument but is not equal, the current index is reconciled first; otherwise the method
        // returns and the service keeps what it holds. Callers pass this.playlist.
        if ((audioService != null) && (playlist != null))
        {
            // The service's current playlist, compared with the argument to decide what to carry
            // over.
            Playlist service = audioService.getPlaylist();
    
            if (service != null)
            {
                Playlist.logDebugInfo();
                // Identity comparison: the same object needs no index reconciliation, only the
                // playback state copy below.
                if (service != this.playlist)
                {
                    if (service.isSamePlaylist(playlist))
                    {
                        int trackIndex = service.getCurrentIndex();
                        
                        // The service's own index is trusted only if the item at that index is the
                        // item the service is playing. Otherwise the playing item is looked up in
                        // the argument, first as an item and then by URI. Example: the service's
                        // playlist has index 3, but its current item sits at 5 in the argument, so
                        // the index becomes 5.
                        if (trackIndex == -1 || !AudioItem.isSameItem(service.getItem(trackIndex), audioService.getCurrentItem()))
                        {
                            AudioItem item = audioService.getCurrentItem();
                            
                            trackIndex = -1;
                            if (item != null)
                            {
                                trackIndex = playlist.indexOfItem(item);
                                if (trackIndex == -1)
                                {
                                    trackIndex = playlist.indexOfUri(item.getUri());
                                }
                            }
                        }
                        // A lookup result of -1, or any invalid index, leaves the argument's
                        // current index unchanged.
                        if (playlist.isValidIndex(trackIndex))
                        {
                            playlist.setCurrentIndex(trackIndex);
                        }
                    }
                    else
                    {
                        return;
                    }
                }
                // The playback state is copied from the service so the list and menus show what
                // the service is doing.
                playlist.setPlaybackState(audioService.getPlaybackState());
            }
            // Reached when the service had no playlist, held this same object, or held a matching
            // playlist; the early return above skips it for unrelated ones.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Set the specified repeat mode and save it in shared preferences so that it will
     * persist. Optionally show a toast with the specified message.
     */
    private void setRepeatMode(RepeatMode mode,
                               String message)
    {
        // The mode is applied to the service and the playlist independently; either may be null
        // and is then skipped.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        // The onClick repeat toggle reads the same preferences file and key, and stores the mode
        // by enum name so that valueOf can read it back.
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", 
                                                                  Context.MODE_PRIVATE);
        
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the next toggle reads the new mode.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            if (message != null)
            {
                if (message.length() > 0)
                {
                    // One Toast is created lazily and reused, so repeated taps update a single
                    // toast instead of creating a new one each time.
                    if (statusToast == null)
                    {
                        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                    }
                    if (statusToast != null)
                    {
                        statusToast.setText(message);
                        statusToast.show();
                    }
                }
            }
        }
    }

    /**
     * Change the title of the current track at the top of the audio list.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        // The view is looked up lazily and cached; playTrackAt and onStop reset the cache to null,
        // forcing a fresh lookup.
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Play the track at the specified position in the list.
     */
    final void playTrackAt(int position)
    {
        if (playlist != null)
        {
            // The index is stored in the playlist even when no service is bound, so the choice is
            // recorded for a later play.
            playlist.setCurrentIndex(position);
        }
        // The position is used both as a playlist index and as an adapter position, so it assumes
        // an adapter is installed and rows match playlist indexes.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ((item != null) && (audioService != null))
        {
            //
            // Service is already running. Set this as the current 
            // playlist and tell it to play the selected track.
            //
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setActive(true);
            // The action and the target class both come from the service instance, so the intent
            // reaches the service that is already running.
            Intent intent = new Intent(audioService.getPlayAction(), 
                                       null, 
                                       this, 
                                       audioService.getClass());
            intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
            if (audioCacheService != null)
            {
                // The cache service keeps a saved play position per URI; SEEK_TO is sent only for
                // values of 0 or more, so a negative value means start normally.
                int seekPosition = audioCacheService.getInt(item.getUri());
                
                if (seekPosition >= 0)
                {
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
                }
            }
            startService(intent);
            trackTitleView = null;
            // Binding here gives progress callbacks; bindPending marks the bind as in flight until
            // the connection reports back.
            if (!serviceBound)
            {
                //
                // Also need to bind to service so that we get progress update callbacks
                //
                bindPending = true;
                bindService(intent, 
                            audioServiceConnection, 
                            BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Get a "nice" name for display to the user for each type of ringtone.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name;
        
        // Maps the RingtoneManager type constant to a display name for error messages.
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
            
        default:
            throw(new IllegalArgumentException("Invalid type: " + ringtoneType));
        }
        return name;
    }
    
    /**
     * Expand the playlist.
     */
    final void expandPlaylist()
    {
        Intent serviceIntent;
        
        // The request is built with the application context, so the manager service is started
        // independently of this activity instance.
        serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.EXPAND", 
                                   null, 
                                   getApplicationContext(),
                                   Podcast12021_PlaylistManager.class);
        
        // An empty playlist with MANUAL advance, the current shuffle mode and repeat OFF is
        // registered as the manager's current playlist before the EXPAND request, which carries
        // the resource array ids for files, titles, descriptions and track types.
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast12021/podcast_playlist_466740_341420_12021")
                .setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12021_Episode")
                .build();
        
        if (newPlaylist != null)
        {
            Podcast12021_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12021_track_files);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12021_track_titles);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12021_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12021_track_types);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12021_playlist.json");
            // Asks the manager to save the result to the same JSON file once expansion finishes.
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(serviceIntent);
            // The spinner is hidden again by PlaylistManagerReceiver on PLAYLIST_EXPANDED or on an
            // ERROR with status ERROR_EXPANDING.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            // If the builder returns null, the list is refreshed against the existing playlist
            // after the error toast.
            refreshListAdapter(getListView());
        }
        
    }
    
    /**
     * The shuffle mode to use is the same as the mode of the current player/playlist.
     * See if we can find it.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        
        if (shuffleMode == null)
        {
            // Precedence is the playlist's mode, then the service's mode, then SEQUENTIAL when
            // neither exists.
            if (playlist != null)
            {
                shuffleMode = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }


    /**
     * Save the current configuration to be restored later if needed.
     */
    private void savePlaybackState()
    {
        SharedPreferences prefs;
        // The first visible row and its top pixel offset are what refreshListAdapter later
        // restores; with no child views the offset is 0.
        int firstVisibleIndex = getListView().getFirstVisiblePosition();
        View topItem = getListView().getChildAt(0);
        int firstVisibleTop = (topItem == null) ? 0 : topItem.getTop();
        
        prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisibleIndex);
                editor.putInt("listTop", firstVisibleTop);
                if (playlist != null)
                {
                    // Playback state is stored by enum name with the current track index, and only
                    // when a playlist exists.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Set the current playback time displayed in the UI.
     */
    void setCurrentTimeText(String timeText)
    {
        // Looked up lazily and cached, like the title view.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Check to see if the current playlist is being controlled by the playback service. 
     * i.e. that it is the current shared playlist. The user may have changed to another 
     * group of tracks since the service was last used, so make sure they are the playlist
     * that the service is playing.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        // False when either reference is null; otherwise isSamePlaylist decides whether the
        // service holds this list's tracks.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Create an intent that can be used to share the current track/status.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";
        
        // The share text comes from one of three sources in turn: the active service's now-playing
        // text plus its item's URI, this playlist's current item, or the application name.
        if ((audioService != null) && audioService.isActive())
        {
            //
            // Currently have background audio service with current playlist
            //
            String trackName = audioService.getNowPlayingText();
            
            // The no_track placeholder is not treated as a track name, so the text then holds only
            // the URI if there is an item.
            if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            //
            // Was playing, but not currently
            //
            AudioItem item = playlist.getCurrentItem();
            
            nowPlaying = buildNowPlayingText(item);
        }
        // Reached when nothing has been played, or the service text and item were both empty.
        if (nowPlaying.length() == 0)
        {
            //
            // Haven't played anything yet so provide some meaningful text that will work
            // in context. We'll assume that nobody will remove the <application_name>
            // from the string.
            //
            String applicationName = UiHelper.getActivityTitle(this, themeId);

            nowPlaying = getString(R.string.listening_to, applicationName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Show the progress spinner on the refresh item, or remember to show it once the item exists.
     */
    private void showRefreshProgress() 
    {
        // With no menu item yet, the request is remembered in refreshInProgress and carried out by
        // onCreateOptionsMenu.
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
     * Kill the progress spinner if it is active.
     */
    final void hideRefreshProgress()
    {
        // Clearing refreshInProgress also cancels any request deferred by showRefreshProgress.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Start a task to run in the background and see which items are in the cache already.
     */
    void runCacheCheck()
    {
        // Each call starts a new task and keeps only the newest reference, which is the one onStop
        // cancels.
        cacheLoadTask = new CacheCheckTask(this);
        if (cacheLoadTask != null)
        {
            cacheLoadTask.execute();
        }
    }

    /**
     * Save the playlist. This may not actually be saved to the file system, but it will be 
     * saved asynchronously.
     */
    final void savePlaylist()
    {
        Intent serviceIntent;
        
        serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.SAVE", 
                                   null,
                                   this, 
                                   Podcast12021_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12021_playlist.json");
        // The SAVE intent carries only the file name; the playlist reaches the manager through its
        // static current playlist, so that is set before the request is sent.
        Podcast12021_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(serviceIntent);
    }

    /**
     * Bind to the audio service if possible.
     */
    final void bindAudioService()
    {
        // Both flags are checked so that repeated calls, from onStart and from the cache receiver,
        // issue one bind.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", 
                                              null, 
                                              this, 
                                              AudioService.class);
            // The same player type value used by the autoplay path in AudioCacheServiceReceiver.
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
            this.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * Handle results from activities started by this subtask.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        // Calls the superclass only; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The user clicked the hardware back button.
     */
    @Override
    public void onBackPressed()
    {
        // LifecycleHelper is notified before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle clicks on buttons in the this activity.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            
            if (id == R.id.play)
            {
                //
                // Start an intent to the audio service using the current playlist.
                //
                if (audioService != null)
                {
                    // Play hands the service this playlist and starts the playlist's current
                    // index, or index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), 
                                               null, 
                                               this, 
                                               audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), 
                                               null, 
                                               this, 
                                               audioService.getClass());
            
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), 
                                               null, 
                                               this, 
                                               audioService.getClass());
            
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they just move the playlist's current index and redraw the list without starting
                // playback.
                if (isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), 
                                               null, 
                                               this, 
                                               audioService.getClass());
            
                    startService(intent);
                }
                else 
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, 
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getNextAction(), 
                                               null, 
                                               this, 
                                               audioService.getClass());
            
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, 
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                String message;
                ShuffleMode shuffleMode;
                
                // Toggles between SEQUENTIAL and SHUFFLE based on getShuffleMode. The new mode is
                // set on the playlist only, and no toast appears without one.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    //
                    // Turning shuffle on.
                    //
                    shuffleMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    //
                    // Turning shuffle off.
                    //
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null)
                {
                    playlist.setShuffleMode(shuffleMode);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode;
                String message;

                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // mode stored in preferences (OFF if none). valueOf throws for a stored name that
                // is not a RepeatMode constant.
                repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", 
                                                                     Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode)
                {
                case OFF:
                    message = getString(R.string.repeating_current_song);
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, message);
                    break;
                    
                case ONE_TRACK:
                    message = getString(R.string.repeating_all_songs);
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, message);
                    break;
                    
                case ALL_TRACKS:
                    message = getString(R.string.repeat_is_off);
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, message);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The user selected an option from the context menu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        Intent intent = null;
        boolean processed = true;

        // onCreateContextMenu stores the list row as the item id, so it is turned back into a
        // playlist index here; -1 means an entry not built by that method.
        int position = item.getItemId();
        if (position != -1)
        {
            // Example: with listOffset 0, row 4 selects playlist index 4.
            position = position + listOffset;
            switch (item.getGroupId())
            {
            case CM_RINGTONE:
                //
                // Set the selected track as the phone ringtone.
                //
                if (ringtoneEnabled)
                {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            
            case CM_NOTIFICATION:
                //
                // Set the selected track as the notification sound.
                //
                if (notificationEnabled)
                {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            
            case CM_ALARM:
                //
                // Set the selected track as the alarm sound.
                //
                if (alarmEnabled)
                {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case CM_SHARE:
                //
                // The user selected the Share menu item. See if we can get the selected
                // item in the list so that we can create a share intent.
                //
                if (shareEnabled)
                {
                    AudioItem item2;
                    
                    if (playlist != null)
                    {
                        item2 = playlist.getItem(position);
                        if (item2 != null)
                        {
                            String shareBody = buildNowPlayingText(item2);
                        
                            // Covers an empty result from buildNowPlayingText by falling back to
                            // the application name.
                            if (shareBody.length() == 0)
                            {
                                //
                                // Need something to share. We'll assume that nobody will remove the
                                // <application_name> from the string.
                                //
                                String applicationName = UiHelper.getActivityTitle(this, themeId);
                                
                                shareBody = getString(R.string.listening_to,  applicationName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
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
                    // The share chooser starts only when an item was found; the error paths just
                    // show a toast.
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            
            case CM_TRACK_INFO:
                //
                // The user selected the Track Info menu item. See if we can get the selected
                // item in the list so that we can find the information.
                //
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    
                    if (item2 != null)
                    {
                        //
                        // Load the track information while a progress dialog is shown.
                        //
                        item2.getTrackType().isLiveStream();
                        // The item is stored first because showing the dialog runs
                        // onPrepareDialog, which starts the background fetch for gettingTrackInfo.
                        gettingTrackInfo = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            
            case CM_TRACK_BUFFER:
                //
                // Ask the cache service to download the item and play it afterwards.
                //
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    
                    // Only remote, non-live items can be downloaded; other items make this action
                    // do nothing.
                    if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream())
                    {
                         if (audioCacheService != null)
                         {
                             // The last argument is true for download-and-play and false for a
                             // plain download, matching the AUTOPLAY extra in the intent fallback.
                             audioCacheService.download(item2.getUri(), false, true);
                         }
                         else
                         {
                             // Without a bound cache service the request is sent as an intent.
                             // AudioCacheServiceReceiver starts playback when a DOWNLOADED or
                             // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                             Intent downloadIntent;
                             
                             downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", 
                                                         null, 
                                                         this.getApplicationContext(),
                                                         AudioCacheService.class);
                             downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                             downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                             startService(downloadIntent);
                         }
                    }
                }
                break;
                
            case CM_TRACK_DOWNLOAD:
                //
                // Ask the cache service to download the item.
                //
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    
                    if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item2.getUri(), false, false);
                        }
                        else
                        {
                            Intent downloadIntent;
                            
                            downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", 
                                                        null, 
                                                        this.getApplicationContext(),
                                                        AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                            downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
                
            case CM_CANCEL_DOWNLOAD:
                //
                // Ask the cache service to cancel the download.
                //
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem item2 = playlist.getItem(position);
                    
                    if (item2 != null)
                    {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
                
            case CM_DELETE_DOWNLOAD:
                //
                // Ask the cache service to delete the downloaded file.
                //
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    
                    if (item2 != null)
                    {
                        if (audioCacheService != null)
                        {
                            // With a bound service the delete is a direct call; otherwise a DELETE
                            // intent is sent, and the DELETED broadcast that follows is handled by
                            // AudioCacheServiceReceiver.
                            audioCacheService.deleteCached(item2.getUri());
                        }
                        else
                        {
                            Intent deleteIntent;
                            
                            deleteIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", 
                                                      null, 
                                                      this.getApplicationContext(), 
                                                      AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                            this.startService(deleteIntent);
                        }
                    }
                }
                break;
                
            case CM_PLAY:
                //
                // The user selected the Play menu item. Go to the appropriate item in the list
                // and start playing.
                // 
                playTrackAt(position);
                break;
                
            case CM_STREAM:
                //
                // The user selected the Stream menu item. Go to the appropriate item in the list
                // and start streaming.
                // 
                playTrackAt(position);
                break;
                
            // Pause and stop act only when the chosen row is the service's current track in this
            // playlist; refreshPlaylist and setActive run before the intent is sent.
            case CM_PAUSE:
            {
                //
                // The user selected the Pause menu item. Go to the appropriate item in the list
                // and pause playing.
                // 
                boolean playlistPlaying = false;
                
                if (audioService != null && playlist != null)
                {
                    playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                }
                
                if (playlistPlaying)
                {
                    audioService.refreshPlaylist();
                    audioService.setActive(true);
                    Intent intent2 = new Intent(audioService.getPauseAction(), 
                                                null, 
                                                this, 
                                                audioService.getClass());
                    startService(intent2);
                }
                break;
            }
            
            case CM_STOP:
            {
                //
                // The user selected the Stop menu item. Go to the appropriate item in the list
                // and stop playing.
                // 
                boolean playlistPlaying = false;
                
                if (audioService != null && playlist != null)
                {
                    playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                }
                
                if (playlistPlaying)
                {
                    audioService.refreshPlaylist();
                    audioService.setActive(true);
                    Intent intent2 = new Intent(audioService.getStopAction(), 
                                                null, 
                                                this, 
                                                audioService.getClass());
                    startService(intent2);
                }
                break;
            }
            
            case CM_REWIND:
            {
                //
                // The user selected the Rewind menu item. Rewind the track and reset its
                // saved position.
                // 
                boolean playlistPlaying = false;
                boolean isDirty = false;
                
                if (audioService != null && playlist != null)
                {
                    playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                }
                
                if (playlistPlaying)
                {
                    // Rewinding the current track seeks the service to 0 and zeroes the saved
                    // position, so a later playTrackAt does not seek back to the old spot.
                    isDirty = true;
                    // Execute rewind on current stream
                    audioService.refreshPlaylist();
                    audioService.setActive(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null)
                    {
                        audioCacheService.putInt(playlist.getUriAt(position), 0);
                    }
                }
                else if (audioCacheService != null)
                {
                    isDirty = true;
                    audioCacheService.putInt(playlist.getUriAt(position), 0);
                }
                // The list is redrawn only if something changed.
                if (isDirty)
                {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            default:
                // Unknown groups fall back to the superclass.
                processed = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            //
            // Some activity in the submenu
            //
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * Set up the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        //
        // Look up the theme if it is not known yet
        //
        if (themeId == -1)
        {
            // A themeId of -1 means not yet known; UiHelper looks it up for this activity.
            themeId = UiHelper.getActivityIndex(this);
        }

        //
        // Update the action bar based on the theme
        //
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Long presses on rows now open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        View background = findViewById(R.id.background_frosting);
        
        if (background != null)
        {
            background.setBackgroundColor(0x7f333333);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track info fetch or display was active before the restart; this shortens
            // the playlist load's max age below.
            restoringTrackInfo = (gettingTrackInfo != null) || showingTrackInfo;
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
                // Puts the restored status text back into the title view.
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }
        
        //
        // Load an expandable playlist, or build the playlist from the track resources.
        //
        listNeedsReload = false;
        // If the manager is already loading or expanding, as after a rotation, no new request is
        // sent and the activity waits for its broadcast.
        if (!Podcast12021_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12021_track_types, R.array.Podcast12021_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true; 
                // The max age is 86400000 ms, one day, normally, and 0 when restoring track info;
                // the value is passed to the manager as MAX_AGE_MILLISECS.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // the same settings expandPlaylist uses, and shown right away.
                playlist = new PlaylistBuilder(this).setName("Podcast12021/podcast_playlist_466740_341420_12021")
                .loadTracks(this, R.array.Podcast12021_track_files, R.array.Podcast12021_track_titles, 
                   R.array.Podcast12021_track_descriptions, R.array.Podcast12021_track_types).setAdvanceMode(AdvanceMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12021_Episode").build();
                refreshListAdapter(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                // On a fresh start during a manager operation, expandability is still computed so
                // the refresh item can be kept; a restored start uses the saved flags.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12021_track_types, R.array.Podcast12021_track_files);
                needRefreshAction = playlistExpandable; 
            }
            // Only an expansion shows the spinner; a plain load does not.
            if (Podcast12021_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // The volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        
        if (display != null)
        {
            // Rotation is recorded only if the default display is available.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Create the context menu appropriate for the selected item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu is for the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position;
        int trackIndex = pos + listOffset;
        
        // An invalid index, or no playlist, yields an empty menu with no header and no share
        // entry.
        if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
        {
            AudioItem item = playlist.getItem(trackIndex);
    
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            //
            // Offer the playback and cache actions that fit the item's cache state.
            //
            if (audioCacheService != null)
            {
                // This branch covers items that need no download: null, not remote, local files,
                // or URIs whose cached copy is ready.
                if ((item == null) || !item.isRemote() || item.isLocalFile() || audioCacheService.isReady(item.getUri()))
                {
                    //
                    // Item is already in cache or is not cacheable
                    //
                    boolean playlistPlaying = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
    
                    PlaybackState state = playlist.getPlaybackState();
                    
                    // Play is offered unless this row is the service's current track and is
                    // playing. Example: the current row in state Paused gets Play and Stop, plus
                    // Rewind if the position is past 0.
                    if (!playlistPlaying || (state != PlaybackState.Playing))
                    {
                        menu.add(CM_PLAY, pos, 0, R.string.audio_context_menu_play);
                    }
                    if (playlistPlaying)
                    {
                        if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing))
                        {
                            menu.add(CM_PAUSE, pos, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped)
                        {
                            menu.add(CM_STOP, pos, 0, R.string.audio_context_menu_stop);
                        }
                        // For the row being played, Rewind depends on the service's live position;
                        // for other rows it depends on the saved position in the cache.
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(CM_REWIND, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        if (audioCacheService.getInt(item.getUri()) > 0)
                        {
                            menu.add(CM_REWIND, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    if (item != null)
                    {
                        // Delete appears only when a cached copy is ready.
                        if (audioCacheService.isReady(item.getUri()))
                        {
                            menu.add(CM_DELETE_DOWNLOAD, pos, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
                else
                {
                    if (downloadsEnabled)
                    {
                        String uri = item.getUri();
                        CacheStatus itemState;
                        boolean allowDownload;
                        
                        // Downloading is not offered while the item is queued, downloading,
                        // downloaded or playing.
                        if ((audioCacheService != null) && 
                                ((itemState = audioCacheService.getItemState(uri)) == CacheStatus.QUEUED || itemState == CacheStatus.DOWNLOADING || itemState == CacheStatus.DOWNLOADED || itemState == CacheStatus.PLAYING))
                        {
                            allowDownload = false;
                        }
                        else
                        {
                            allowDownload = true;
                        }
                        if (allowDownload)
                        {
                            // Download-and-play is hidden while the item is streaming; a plain
                            // download is still offered.
                            if (audioCacheService.getItemState(item.getUri()) != CacheStatus.STREAMING)
                            {
                                menu.add(CM_TRACK_BUFFER, pos, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CM_TRACK_DOWNLOAD, pos, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    boolean allowCancel;
                    
                    // Cancel appears only while a download is in progress.
                    if ((audioCacheService != null) && (audioCacheService.getItemState(uri) == CacheStatus.DOWNLOADING))
                    {
                        allowCancel = true;
                    }
                    else
                    {
                        allowCancel = false;
                    }
                    if (allowCancel)
                    {
                        menu.add(CM_CANCEL_DOWNLOAD, pos, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String uri1 = item.getUri();
                    CacheStatus itemState2;
                    boolean allowStream;
                    
                    // Stream is hidden while the item is already streaming, downloading,
                    // downloaded or playing.
                    if ((audioCacheService != null) && 
                            ((itemState2 = audioCacheService.getItemState(uri1)) == CacheStatus.STREAMING || itemState2 == CacheStatus.DOWNLOADING || itemState2 == CacheStatus.DOWNLOADED || itemState2 == CacheStatus.PLAYING))
                    {
                        allowStream = false;
                    }
                    else
                    {
                        allowStream = true;
                    }
                    if (allowStream)
                    {
                        menu.add(CM_STREAM, pos, 0, R.string.audio_context_menu_stream);
                    }
                    boolean playlistPlaying = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    
                    // Pause needs the service to be playing this row; Stop and Rewind also accept
                    // a paused service.
                    if (playlistPlaying && audioService.isPlaying())
                    {
                        menu.add(CM_PAUSE, pos, 0, R.string.audio_context_menu_pause);
                    }
                    if (playlistPlaying && ((audioService.isPlaying()) || (audioService.isPaused())))
                    {
                        menu.add(CM_STOP, pos, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(CM_REWIND, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        // When the row is not the one playing, Rewind appears if the cache holds a
                        // saved position past 0.
                        if (audioCacheService.getInt(item.getUri()) > 0)
                        {
                            menu.add(CM_REWIND, pos, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }
            if (shareEnabled)
            {
                // Share is offered for every valid row, in either branch.
                menu.add(CM_SHARE, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Create dialogs for use by this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case DIALOG_ABOUT:
            // Dialogs made here are created once per id by showDialog; onPrepareDialog fills them
            // each time they are shown.
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
            
        case DIALOG_SHOW_TRACK_INFO:
        {
            AlertDialog.Builder builder;
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll position.
            trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new DialogOkClickListener(this));
            builder.setOnCancelListener(new DialogCancelListener(this));
            dialog = builder.create();
            break;
        }
        
        case DIALOG_GETTING_TRACK_INFO:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to DialogTaskCancelListener.
            progressDialog.setOnCancelListener(new DialogTaskCancelListener(this));
            dialog = progressDialog;
            break;
        }
        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Create options menu choices for the audio list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When shareMenuEnabled is false the action bar share item is removed.
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
                    
            if (item != null)
            {
                ShareActionProvider provider;
                
                provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null)
                {
                    final String HISTORY_FILE_NAME = "share_history.xml";
            
                    provider.setShareHistoryFileName(HISTORY_FILE_NAME);
                    // The share intent is built now, from the state at menu creation;
                    // invalidateOptionsMenu rebuilds it with fresh text.
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            //
            // Sharing from the action bar is turned off
            //
            menu.removeItem(R.id.share);
        }
        //
        // Adjust menu items that are only available from the action bar.
        //
        UiHelper.addCommonMenuItems(inflater, menu, true);
        // The refresh item is kept only when needRefreshAction is set, as it is for expandable
        // playlists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Carries out a spinner request made before the menu existed.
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
     * The activity has been destroyed so clean up as needed.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        
        if (backgroundTask != null)
        {
            // The track info task is cancelled so it does not report back after the activity is
            // gone.
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (artworkView != null)
        {
            // Drawables are detached from the artwork view before the reference is dropped.
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Handle clicks on items in the list.
     */
    @Override
    protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id)
    {
        int trackIndex = position + listOffset;
        
        // A negative index is not sent to the episode screen; the superclass still sees the click.
        if (trackIndex >= 0)
        {
            Intent intent = new Intent(this, Podcast12021_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            // The episode activity reads the playlist from the manager's static current playlist,
            // so it is set before the intent is started.
            Podcast12021_PlaylistManager.setCurrentPlaylist(playlist);
            // The start is deferred through LifecycleHelper.
            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handle clicks on the menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isClicked = false;
        
        switch (item.getItemId())
        {
        case R.id.stop:
            isClicked = true;
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), 
                                           null, 
                                           this, 
                                           audioService.getClass());
        
                startService(intent);
            }
            break;
            
        case R.id.preferences:
            isClicked = true;
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
            
        case R.id.refresh:
            isClicked = true;
            // The scroll position is saved first so that refreshListAdapter restores it once the
            // expanded playlist arrives.
            savePlaybackState();
            expandPlaylist();
            break;

        case R.id.share:
            //
            // The user clicked the share item. Create an intent to handle the menu item.
            //
            isClicked = true;
            startActivity(createShareIntent());
            break;
            
        case R.id.shuffle_mode_on:
        {
            //
            // Turning shuffle on
            //
            ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            break;
        }
            
        case R.id.shuffle_mode_off:
        {
            //
            // Turning shuffle off
            //
            ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            break;
        }
            
        case R.id.repeat_mode_off:
            //
            // Turning repeat off
            //
            if (playlist != null)
            {
                // Repeat changes from the menu apply only when a playlist exists and show no
                // toast, because the message is null.
                setRepeatMode(RepeatMode.OFF, null);
                isClicked = true;
            }
            break;
            
        case R.id.repeat_mode_single:
            //
            // Turning repeat to just this song
            //
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                isClicked = true;
            }
            break;
            
        case R.id.repeat_mode_all:
            //
            // Turning repeat on for all songs
            //
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                isClicked = true;
            }
            break;
            
        case R.id.goto_current_track:
            // Uses the same test as onPrepareOptionsMenu: the service must hold this playlist and
            // the playlist must have a current index.
            if ((playlist != null) && (audioService != null))
            {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                boolean playerReady = playlistPlaying && (trackIndex != -1);
                
                if (playerReady)
                {
                    Intent intent = new Intent(this, Podcast12021_Episode.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);
                    Podcast12021_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, 
                                   R.string.no_current_track, 
                                   Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, 
                               R.string.no_current_track, 
                               Toast.LENGTH_LONG).show();
            }
            isClicked = true;
            break;

        default:
            break;
        }
        // Items not handled above go to UiHelper and then to the superclass; short-circuiting
        // stops at the first handler that accepts.
        isClicked = isClicked || UiHelper.handleMenuItem(this, item) || (super.onOptionsItemSelected(item));
        return isClicked;
    }

    /**
     * The activity is being paused so save any state as needed.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback state are written on every pause.
        savePlaybackState();
        configChangePending = false;
    }

    /**
     * Set up dialogs before they are shown.
     */
    @Override
    protected void onPrepareDialog(int id,
                                   Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_SHOW_TRACK_INFO)
        {
            // Nothing is filled unless track info is marked as showing and the view exists.
            if (showingTrackInfo && (trackInfoView != null))
            {
                //
                // Title
                //
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null)
                {
                    // A missing title shows the track_has_no_title text; the other fields are
                    // hidden instead.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                //
                // Artist
                //
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                
                // Each optional field shows or hides its heading, rule and text together, so a
                // blank field leaves no empty heading.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null)
                    {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                
                //
                // Album
                //
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null)
                    {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                //
                // Year
                //
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null)
                    {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                //
                // Shoutcast
                //
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                //
                // Description
                //
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null)
                        {
                            // The scroll is posted so that it runs after the dialog has been laid
                            // out.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            if (gettingTrackInfo != null)
            {
                // Live streams get their metadata from the stream; other items use MetadataTask
                // for assets and FileInfoTask for other URIs.
                boolean streamingUri = gettingTrackInfo.getTrackType().isLiveStream();
                
                if (streamingUri)
                {
                    //
                    // Get (extract) the information from the stream.
                    //
                    final AudioItem item = gettingTrackInfo;
                    gettingTrackInfo = item;
                    
                    MetadataResultCallback callback = new MetadataResultCallback(this, item);
                    StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
                    
                    // The task is stored so onDestroy can cancel it.
                    backgroundTask = streamTask;
                    streamTask.execute(item.getUri());
                }
                else
                {
                    final AudioItem item = gettingTrackInfo;
                    gettingTrackInfo = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    
                    if (item.isAsset())
                    {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        
                        backgroundTask = metadataTask;
                        try
                        {
                            final String uri = item.getUri();
                            String trackUri = uri;
                            String folder = playlist.getFolder();
                            
                            // Assets are opened relative to the playlist folder. Example: folder
                            // "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a null or empty
                            // folder uses the URI as is.
                            if ((folder != null) && !"".equals(folder))
                            {
                                trackUri = folder + "/" + trackUri;
                            }
                            AssetFileDescriptor afd = null;
                            
                            // openFd throws IOException when the asset cannot be opened, which
                            // leads to the catch block.
                            afd = getAssets().openFd(trackUri);
                            metadataTask.execute(afd);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // On failure the task and item are cleared and TrackInfoRunnable is
                            // posted to the handler instead of running the task.
                            backgroundTask = null;
                            gettingTrackInfo = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        final String uri = item.getUri();
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        
                        backgroundTask = fileInfoTask;
                        fileInfoTask.execute(uri);
                    }
                }
            }
            else
            {
                // Without an item to fetch, the failure runnable is posted so the progress dialog
                // is not left waiting.
                if (handler != null)
                {
                    handler.post(new UnableToGetTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Prepare the menu record. This happens every time the use clicks to display the menu.
     * Any context sensitive items need to be updated.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean visible = false;
        
        MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
       if (gotoCurrentItem != null)
       {
           if ((playlist != null) && (audioService != null))
           {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                boolean playerReady = playlistPlaying && (trackIndex != -1);
                
                // The current-track item is visible only when the service plays this playlist and
                // it has a current index.
                visible = playerReady;
            }
            gotoCurrentItem.setVisible(visible);
       }
       return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The activity is being shown again after restarting.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists reload on restart, and what happens depends on the status
        // saved by the manager.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Podcast12021_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                // An EXPANDED status triggers expansion again; a SAVED status loads the file with
                // the one-day max age.
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Restore any resources lost when this activity was stopped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        // The list state is held until onResume applies it to the list view.
        savedListState = savedState.getParcelable("listState");
    }

    /**
     * Restore the list position kept in the saved state.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            // Applied once, then cleared so later resumes do not jump back.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * The activity is being paused and also destroyed as part of a configuration
     * change. Signal that resources will continue to be needed in the new configuration
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is under way; onPause sets the flag back to false.
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The activity is being paused and needs to save all resources (but not
     * necessarily needed during a configuration change) 
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (gettingTrackInfo  != null)
        {
            // Only a non-null fetch item is stored; onCreate then reads null for the key.
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            
            if (scrollView != null)
            {
                // The scroll offset is read from the live dialog view only while track info is
                // showing; otherwise the previous value is not written.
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
     * The activity is becoming visible so initialize resources.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), themeId);
        // The default play mode is reread from preferences each time the activity starts.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        // The cache service is bound once; audioCacheBinding covers the time before the connection
        // callback.
        if (!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", 
                                   null, 
                                   this, 
                                   AudioCacheService.class),
                                   audioCacheConnection, 
                                   BIND_AUTO_CREATE);
        }
        // Receivers are registered only if null; onStop unregisters and nulls them, so each start
        // registers fresh instances.
        if (audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter registered here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast12021$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
            {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast12021$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast12021$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast12021$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * The activity is being stopped due to a configuration change or the activity is 
     * completing.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            // The save is skipped while the manager is already saving or expanding.
            if (!Podcast12021_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (cacheLoadTask != null)
        {
            // The cache check is cancelled before the cache service is unbound.
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceBound)
        {
            // Unbinding resets both flags so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
        {
            // The adapter's cache store is cleared before the cache service is unbound, so the
            // adapter does not keep using it.
            adapter.setCacheStore(null);
        }
        if (audioCacheBound)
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
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing the cached views forces fresh lookups, and a null seekBar makes
        // AudioServiceReceiver skip position updates.
        trackTitleView = null;
        seekBar = null;
        // Also clears any spinner request that was still deferred.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /**
     * The user is leaving this activity.
     */
    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
