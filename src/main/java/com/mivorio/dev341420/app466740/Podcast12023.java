/*
 * A list screen for audio tracks that ties together four background services: a playlist manager
 * that loads, expands and saves the playlist, an audio cache service for downloads, an audio
 * player service, and a ringtone service. onStart binds the player and cache services and
 * registers one broadcast receiver per service, and onStop saves an expandable playlist, unbinds
 * and unregisters, so replies reach the screen only while it is started. The playlist field is the
 * shared state: receivers replace it, the adapter shows it, and playback, context-menu and option
 * handlers compare it with the service's list to decide whether this screen's list is the one
 * playing. Track info is fetched by background tasks behind a progress dialog, and its fields
 * survive recreation through the saved-instance bundle.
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

/**
 * <p>An activity that presents audio items from a playlist in a ListView. The
 * user can play, stream, download and share items in the list.<p>
 */
public class Podcast12023 extends SherlockListActivity implements View.OnClickListener {
        
        // Menu groups
        private static final int MENU_GROUP_RINGTONE = 1;
        private static final int MENU_GROUP_NOTIFICATION = 2;
        private static final int MENU_GROUP_ALARM = 3;
        private static final int MENU_GROUP_SHARE = 4;
        private static final int MENU_GROUP_TRACK_INFO = 6;
        private static final int MENU_GROUP_DOWNLOAD_NOW = 11;
        private static final int MENU_GROUP_DOWNLOAD_LATER = 12;
        private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
        private static final int MENU_GROUP_PLAY_FROM_CACHE = 14;
        private static final int MENU_GROUP_PLAY_AUDIO = 15;
        private static final int MENU_GROUP_PAUSE_AUDIO = 16;
        private static final int MENU_GROUP_STOP_AUDIO = 17;
        private static final int MENU_GROUP_REWIND_AUDIO = 18;
        private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
        
        // Dialog constants
        private static final int ABOUT_DIALOG = 0;
        private static final int TRACK_INFO_DIALOG = 2;
        /**
         * PROGRESS_DIALOG is the one shown when track info is requested; preparing it is what
         * starts the fetch task, and TRACK_INFO_DIALOG shows the fetched fields.
         */
        private static final int PROGRESS_DIALOG = 3;
        
        // Saved state keys
        private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
        /**
         * onSaveInstanceState writes each of these keys and onCreate reads them back, so changing
         * a key on one side only loses that value on recreation.
         */
        private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
        private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
        private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
        private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
        private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
        private static final String TRACK_INFO_YEAR = "TrackInfoYear";
        private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
        private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
        private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
        private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
        /**
         * Despite its name this key stores the item whose info is being fetched, not a flag;
         * onCreate treats its presence as a pending track-info request.
         */
        private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
        private static final String STATUS_TEXT = "StatusText";

        // Display mode (-1 until it is read in onCreate)
        int displayMode = -1;       
        
        // The default source
        private PlayMode playbackSource = PlayMode.STREAM;
        
        // The playlist of audio metadata items we are displaying
        Playlist playlist;
        
        CacheStore adapterSource;
        
        // Broadcast receivers for various services
        private Podcast12023$AudioServiceReceiver audioServiceReceiver;
        /**
         * Each receiver field doubles as its registration flag: onStart registers a receiver only
         * while its field is null, and onStop unregisters it and sets the field back to null,
         * which prevents double registration.
         */
        private Podcast12023$AudioCacheServiceReceiver cacheReceiver;
        private Podcast12023$PlaylistManagerReceiver playlistReceiver;
        private Podcast12023$SetRingtoneReceiver ringtoneReceiver;
        
        // Service interface to the audio player
        AudioService audioService;
        
        // Service interface to the audio cache
        AudioCacheService audioCacheService;
        
        // Toast message for ack/nack messages
        private Toast statusToast = null;
        
        // Menu item for refresh
        private MenuItem refreshMenuItem;

        // UI elements
        private TextView trackTitleView;
        /**
         * The audio receiver moves this bar on POSITION_CHANGED and skips the update while it is
         * null; onStop sets it to null.
         */
        SeekBar progressBar;
        /**
         * Looked up by ID on first use in setCurrentTimeText and cached here.
         */
        TextView timeCurrentView;
        private ImageView artImageView;
        
        // Saved data
        private String statusText;

        // Service connections
        private ServiceConnection audioServiceConnection = new ShowServiceConnection(this);
        /**
         * Each connection object is created once with the activity and reused for every bind and
         * the matching unbind, since unbindService must get the same object that was bound.
         */
        private ServiceConnection cacheServiceConnection = new Podcast12023CacheConnection(this);    
        
        // Service connected flags
        boolean serviceBound = false;
        boolean cacheServiceBound;
        /**
         * Set as soon as the cache bind is requested so onStart does not request it twice; onStop
         * clears it along with cacheServiceBound.
         */
        private boolean cacheServiceBinding;
        
        // Behavior flags
        private boolean refreshPending;
        /**
         * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item;
         * refreshPending remembers a spinner request made before that item existed.
         */
        private boolean needRefreshAction;
        /**
         * Set the moment bindService is called, so neither playTrack nor bindAudioService binds
         * twice, and onStop still unbinds a bind that has not connected yet.
         */
        private boolean bindPending = false;
        /**
         * True when the playlist comes through the playlist manager by load, expand and save,
         * false when onCreate builds it once from the resource arrays.
         */
        private boolean playlistExpandable;

        /**
         * Each menu flag gates its action in onContextItemSelected; the three sound flags start
         * false, so those actions do nothing unless the flags change.
         */
        private boolean ringtoneMenuEnabled = false;
        private boolean notificationMenuEnabled = false;
        private boolean alarmMenuEnabled = false;
        private boolean shareEnabled = true;
        private boolean shareMenuEnabled = false;
        /**
         * Static, so it is shared by every instance of this activity and survives recreation.
         */
        private static boolean downloadMenuEnabled = true;
        boolean suppressFlag = false;       
        
        /**
         * Created while the activity is constructed on the main thread, so runnables posted to it
         * run on the UI thread.
         */
        private final Handler handler = new Handler();
        
        // Runnable for updating the playback progress
        Runnable progressRunnable = new Podcast12023ProgressTask(this);

        // Delayed runner for saving the play position
        private DelayedRunner positionTimer = new DelayedRunner(new PositionUpdateRunnable(this));
        
        // Runs the cache load task.
        CacheLoadTask2 cacheLoadTask;
        
        // Used for track info extraction
        AudioItem trackInfoItem;
        /**
         * The fetched track-info fields that onPrepareDialog shows and onSaveInstanceState keeps;
         * a null or empty field hides its rows in the dialog.
         */
        String trackInfoTitle;
        String trackInfoAlbum;
        String trackInfoArtist;
        String trackInfoYear;
        String trackInfoShoutcast;
        String trackInfoDescription;
        /**
         * Written from the dialog's scroll view in onSaveInstanceState while the dialog is
         * showing, and read back in onCreate with 0 as the default.
         */
        int trackInfoScrollY;
        /**
         * True while the info dialog is up; onCreate also uses it to pick the maximum age passed
         * to loadPlaylistIfStale.
         */
        boolean showingTrackInfo;
        /**
         * The running fetch task, started in onPrepareDialog and cancelled in onDestroy.
         */
        TrackInfoTask trackInfoTask;
        private View trackInfoView;
        
        // Restarts playback of the list once the playlist is shown
        boolean restoreSelection;

        // Set while the activity is retained across a configuration change
        private boolean retainingInstance;
        
        // Saved position in the list (used across configuration changes)
        private Parcelable savedListState;

        // Utilities for color themes
        private static ThemeHelper themeHelper = new ThemeHelper();
        
        /**
         * Stays -1 until onCreate reads the default display's rotation.
         */
        private int displayRotation = -1;       
        /**
         * Added to list row positions to get playlist indices; with its default of 0, row n maps
         * to playlist item n.
         */
        private int listOffset;

        // Formats a playback position for display.
        static String formatTime(int position) {
                // The audio receiver passes the seek position from POSITION_CHANGED through here
                // before showing it.
                return TimeFormatter.formatMillis(position);
        }

        /**
         * Builds the label for one item: the title, then in parentheses whichever of artist, album
         * and date exist, joined by commas, then a space and the item's URI, all wrapped in the
         * listening_to string. For example title T, artist A and a date give "T (A, date) uri";
         * with only a date it is "T (date) uri". Without a title the inner text is just the URI,
         * and with no item or no URI it is empty.
         */
        private String buildTrackLabel(AudioItem item) {
                String title = "";
                if (item != null) {
                        title = item.getTitle();
                        if (title != null && title.length() > 0) {
                                String artist = item.getArtist();
                                String album = item.getAlbum();
                                String date = item.getDate();
                                boolean haveArtist = artist != null && artist.length() > 0;
                                boolean haveAlbum = album != null && album.length() > 0;
                                boolean haveDate = date != null && date.length() > 0;
                                if (haveArtist || haveAlbum || haveDate) {
                                        title = title + " (";
                                        if (haveArtist) {
                                                title = title + artist;
                                                if (haveAlbum) {
                                                        title = title + ", " + album;
                                                }
                                                if (haveDate) {
                                                        // The date string is parsed to epoch milliseconds
                                                        // and shown as an abbreviated date with no time of
                                                        // day, in the device's locale.
                                                        long dateTime = DateParser.parse(date).getTime();
                                                        title = title + ", " + DateUtils.formatDateTime(this,
                                                                        dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                                }
                                        } else if (haveAlbum) {
                                                title = title + album;
                                                if (haveDate) {
                                                        long dateTime = DateParser.parse(date).getTime();
                                                        title = title + ", " + DateUtils.formatDateTime(this,
                                                                        dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                                }
                                        } else {
                                                if (haveDate) {
                                                        long dateTime = DateParser.parse(date).getTime();
                                                        title = title + DateUtils.formatDateTime(this,
                                                                        dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                                }
                                        }
                                        title = title + ")";       
                                }
                                // The title is non-empty in this branch, so a space always
                                // separates the label from the URI.
                                if (title.length() > 0) {
                                        title = title + " ";
                                }
                                title = title + item.getUri();
                        } else {
                                // Without a title the label is just the URI, with no parenthesized
                                // details.
                                String path = item.getUri();
                                if (path != null && path.length() > 0) {
                                        title = item.getUri();
                                } else {
                                        title = "";
                                }
                        }
                } else {
                        title = "";
                }
                return getString(R.string.listening_to, title);
        }
        
        // Converts the current list item to the current ringtone, notification,
        // or alarm sound.
        private void setTrackAsSound(int position, int type) {
                // result works as a pass flag: each later check runs only while it is still 1 and
                // sets it to 0 with a toast on failure, so at most one error toast is shown, for
                // the first check that fails.
                int result = 1;
                
                String state = Environment.getExternalStorageState();
                // External storage must be mounted before anything else is checked, and this case
                // returns at once.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                        String message = this.getString(R.string.unable_to_set_no_external_storage,
                                        soundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                }

                // We need a playlist
                if (playlist == null) {
                        result = 0;
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                
                // We need the current item
                AudioItem item = null;
                if (result != 0) {
                        // An out-of-range position gives no item and is reported the same way as a
                        // null item.
                        if (playlist.isValidIndex(position)) {
                                item = playlist.getItem(position);
                        } else {
                                item = null;
                        }
                        if (item == null) {
                                result = 0;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                        }
                }
                
                // If this is a live stream, it cannot be converted to a sound
                if (result != 0) {
                        // Live streams are refused for all three sound types, before the phone
                        // check.
                        if (item.getTrackType().isLiveStream()) {
                                result = 0;
                                String message = this.getString(R.string.unable_to_set_live_stream,
                                                soundTypeName(type));
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                }
                
                // Verify phone capabilities. If this is not a telephone, then
                // we cannot set the sound as a ringtone.
                if (result != 0) {
                        boolean isPhone = true;
                        final TelephonyManager manager = (TelephonyManager)
                                        getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; a device that reports no
                        // phone radio can still get notification and alarm sounds, and only the
                        // ringtone type is refused there.
                        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                isPhone = false;
                        }
                        if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
                                result = 0;
                                String message = this.getString(R.string.unable_to_set_ringtone_on_wifi);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                }
                
                // Use the background service to set the ringtone
                if (result != 0) {
                        // The item, its playlist folder and the sound type go to
                        // SetRingtoneService in the intent extras; the ringtone receiver
                        // registered in onStart listens for its RINGTONE_SET and ERROR broadcasts.
                        Intent intent= new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                }
        }

        // Starts the playlist manager to load the saved playlist.
        private void loadPlaylistIfStale(long maxAge) {
                // The manager gets the playlist file name and a maximum age in milliseconds; its
                // answer comes back to the playlist receiver as PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED, and the latter starts an expansion.
                Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.LOAD",
                                null, this, Podcast12023_PlaylistManager.class);
                String filename = "Podcast12023_playlist.json";
                intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
                intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                maxAge);
                startService(intent);
        }       
        
        // Updates the current ListView with data from the current playlist.
        private void refreshListView(ListView listView) {
                // A null list view skips everything, including the selection restore and the
                // restart of playback.
                if (listView != null) {

                        // If this is the first time through, create a new list adapter.
                        // Otherwise we change the data in the existing list adapter.
                        
                        if (getListAdapter() == null) {
                                // The first call creates the adapter with the current playlist,
                                // the cache service, which may still be null, and the row layout;
                                // later calls swap the playlist into the same adapter so it keeps
                                // its row views.
                                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                                                R.layout.podcast_list_row_podcast12023));
                        } else {
                                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                                if (adapter != null) {
                                        adapter.setPlaylist(playlist);
                                        // A null cache service is not passed, so an adapter that
                                        // already has a cache store keeps it.
                                        if (audioCacheService != null) {
                                                adapter.setCacheStore(audioCacheService);
                                        }
                                }
                        }
                        
                        // The position saved by saveListPosition is reapplied on every refresh, so
                        // a reload keeps the user's place; with nothing saved the list goes to row
                        // 0 at offset 0.
                        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
                        if (prefs != null) {
                                int index = prefs.getInt("listIndex", 0);
                                int top = prefs.getInt("listTop", 0);
                                getListView().setSelectionFromTop(index, top);
                        }
                        
                        // restoreSelection is a one-shot request cleared after use. Playback
                        // restarts from row 0 when the service is playing any list, or when it is
                        // paused on a list other than this one.
                        if (restoreSelection && playlist != null && audioService != null) {
                                Playlist audioPlaylist = audioService.getPlaylist();
                                boolean playingList = playlist.isSamePlaylist(audioPlaylist);
                                if (audioService.isPlaying() || (audioService.isPaused() && !playingList)) {
                                        playTrack(0);
                                }
                                restoreSelection = false;
                        }       
                }
        }

        /**
         * Static entry point so the receivers can refresh the list through the private
         * refreshListView.
         */
        static void updateListView(Podcast12023 podcast, ListView listView) {
                podcast.refreshListView(listView);
        }

        // Sets the repeat mode for audio playback.
        private void setRepeatMode(RepeatMode mode, String toast) {
                // The service is updated only if bound and the playlist only if present, but the
                // preference is written in every case, so the repeat-box cycle in onClick reads
                // the new mode even without a playlist.
                if (audioService != null) {
                        audioService.setRepeatMode(mode);
                }
                
                // Always set the mode in the playlist
                if (playlist != null) {
                        playlist.setRepeatMode(mode);
                }
        
                // Write the repeat mode to persistent preferences.
                final String SHARED_PREFS_NAME = "com.mivorio.dev341420.app466740.SoundBoardActivity";
                // onClick reads the repeat mode from this same file and key; both must match for
                // the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF to advance.
                SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                                editor.putString("REPEAT_MODE", mode.name());
                                // commit writes the preference synchronously before returning.
                                editor.commit();
                        }
                }
        
                // Tell the user, but only if there is something to say
                if (toast != null && toast.length() > 0) {
                        if (toast != null && toast.length() > 0) {
                                // One Toast is created lazily and reused for every repeat message,
                                // so rapid taps replace its text instead of queueing new toasts.
                                if (statusToast == null) {
                                        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                                }
                                if (statusToast != null) {
                                        statusToast.setText(toast);
                                        statusToast.show();
                                }
                        }
                }
        }

        // Updates the status text.
        private void setStatusText(String text) {
                // Kept in a field so onSaveInstanceState can store it; onCreate reapplies it from
                // the bundle.
                statusText = text;
                // The title view is looked up on first use and cached; playTrack and onStop null
                // the cache, so the next call looks it up again.
                if (trackTitleView == null) {
                        trackTitleView = (TextView) findViewById(R.id.track_title);
                }
                if (trackTitleView != null) {
                        trackTitleView.setText(statusText);
                }
        }

        static boolean isPositionDebugEnabled() {
                return false;
        }

        // Indicates whether the given item has a downloaded file in the cache.
        static boolean isCachedFile(Podcast12023 podcast, String uri) {
                // True only when the cache service is bound, the URI is non-empty and a file
                // exists at the path the service maps the URI to; an unbound service always counts
                // as not cached.
                return podcast.audioCacheService != null && uri != null && uri.length() > 0
                                && new File(podcast.audioCacheService.getPath(uri)).exists();
        }

        // Plays the selected item.
        final void playTrack(int position) {
                // The playlist's current index moves before anything else, so the adapter and
                // share text see the chosen track even when the service is not bound and nothing
                // is played.
                if (playlist != null) {
                        playlist.setCurrentIndex(position);
                }
                // The item comes from the adapter at the same position, so position is used both
                // as a row and as a playlist index.
                AudioItem item = (AudioItem) getListAdapter().getItem(position);
                if (item != null && audioService != null) {
                        // Start the player service
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                        audioService.setActive(true);
                        // The play action and the service class both come from the connected
                        // service; TRACK_INDEX tells it which row to play.
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                                        Podcast12023.this, audioService.getClass());
                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
                        if (audioCacheService != null) {
                                String uri = item.getUri();
                                // The cache service also keeps a resume position per URI; only a
                                // value of 0 or more is sent as SEEK_TO, so a rewound track
                                // (stored 0) restarts from the beginning.
                                int seekPosition = audioCacheService.getInt(uri);
                                if (seekPosition >= 0) {
                                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO",
                                                        seekPosition);
                                }
                        }
                        this.startService(serviceIntent);
                        // Dropping the cached title view makes the next status update look it up
                        // again.
                        trackTitleView = null;
                        // Bind to the audio service if necessary
                        if (!serviceBound) {
                                bindPending = true;
                                bindService(serviceIntent, audioServiceConnection,
                                                Context.BIND_AUTO_CREATE);
                        }
                }
        }

        // Hands a newly loaded playlist to the audio service, keeping the
        // current track if the service is playing the same playlist.
        static void syncServicePlaylist(Podcast12023 podcast, Playlist newPlaylist) {
                // If the service has no playlist, the new one is handed over without adjusting its
                // current index or playback state.
                if (podcast.audioService != null && newPlaylist != null) {
                        // A service with no list skips all index adjustment and just receives the
                        // new list below.
                        Playlist sv = podcast.audioService.getPlaylist();
                        if (sv != null) {
                                Playlist.logDebugInfo();
                                // When the service plays a list that is neither the current
                                // playlist nor matches the new one, the method returns. The
                                // service keeps its own list untouched.
                                if (sv != podcast.playlist) {
                                        if (!sv.isSamePlaylist(newPlaylist)) {
                                                return;
                                        }
                                        // Example: the service is at index 3 of its list. If the
                                        // new list has the same item at 3, index 3 is kept; if the
                                        // item moved to 5, the item or URI search finds 5; if it
                                        // is gone, both searches give -1 and the new list keeps
                                        // the index it was built with.
                                        int trackIndex = sv.getCurrentIndex();
                                        // The service's own index is trusted only while it points
                                        // at the service's current item in the new list.
                                        // Otherwise the item is searched for in the new list,
                                        // first as an item and then by URI.
                                        if (!newPlaylist.isValidIndex(trackIndex) ||
                                                        !AudioItem.isSameItem(newPlaylist.getItem(trackIndex),
                                                                        podcast.audioService.getCurrentItem())) {
                                                AudioItem item = podcast.audioService.getCurrentItem();
                                                if (item != null) {
                                                        trackIndex = newPlaylist.indexOfItem(item);
                                                        if (trackIndex == -1) {
                                                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                                                        }
                                                } else {
                                                        trackIndex = -1;
                                                }
                                        }
                                        if (newPlaylist.isValidIndex(trackIndex)) {
                                                newPlaylist.setCurrentIndex(trackIndex);
                                        }
                                }
                                // Pick up the playback state from the audio service
                                newPlaylist.setPlaybackState(podcast.audioService.getPlaybackState());
                        }
                        // Reached when the service has no list, or when its list is the activity's
                        // current list or matches the new one; in every case setPlaylist comes
                        // before refreshPlaylist.
                        podcast.audioService.setPlaylist(newPlaylist);
                        podcast.audioService.refreshPlaylist();
                }
        }

        static boolean isNowPlayingDebugEnabled() {
                return false;
        }

        // Converts type ID to ringtone type name.
        private String soundTypeName(int type) {
                String soundType = null;
                switch (type) {
                        case RingtoneManager.TYPE_RINGTONE:
                                soundType = this.getString(R.string.ringtone);
                                break;
                        case RingtoneManager.TYPE_NOTIFICATION:
                                soundType = this.getString(R.string.notification_sound);
                                break;
                        case RingtoneManager.TYPE_ALARM:
                                soundType = this.getString(R.string.alarm_sound);
                                break;
                        // Only the three RingtoneManager types have names; any other value throws,
                        // and the callers in onContextItemSelected pass only those three.
                        default:
                                throw new IllegalArgumentException("Invalid type: " + type);
                }
                return soundType;
        }

        static boolean isAutoStartEnabled() {
                return true;
        }

        /**
         * Clears the field and returns the cleared value, so code outside the class can reset it
         * and use the result in one expression; the other static clear and reset helpers work the
         * same way.
         */
        static AudioItem clearTrackInfoItem(Podcast12023 podcast) {
                podcast.trackInfoItem = null;
                return null;
        }

        /**
         * Given to every newly loaded or expanded playlist, and used as the fallback when no
         * repeat preference has been stored.
         */
        static RepeatMode defaultRepeatMode() {
                return RepeatMode.OFF;
        }

        static int resetTrackInfoScroll(Podcast12023 podcast) {
                podcast.trackInfoScrollY = 0;
                return 0;
        }

        static boolean isLoadDebugEnabled() {
                return false;
        }

        static TrackInfoTask clearTrackInfoTask(Podcast12023 podcast) {
                podcast.trackInfoTask = null;
                return null;
        }

        // Initiates the process of expanding the current playlist.
        final void expandPlaylist() {
                // Start the playlist manager to expand the playlist 
                Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.EXPAND",
                                null, this.getApplicationContext(), Podcast12023_PlaylistManager.class);
       
                // We need a new playlist
                Playlist newPlaylist = new PlaylistBuilder(this)
                                                .setName("Podcast12023/podcast_playlist_466740_341420_12023")
                                                .setAdvanceMode(AdvanceMode.MANUAL)
                                                .setShuffleMode(this.getShuffleMode())
                                                .setRepeatMode(RepeatMode.OFF)
                                                .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12023_Episode")
                                                .build();
                
                // Handle playlist error
                if (newPlaylist == null) {
                        // When no playlist could be built, the list is redrawn with the current
                        // playlist and no request is sent, so no spinner starts.
                        Toast.makeText(this, R.string.unable_to_expand_playlist,
                                        Toast.LENGTH_LONG).show();
                        ListView listView = getListView();
                        refreshListView(listView);
                } else {        
                        // Pass the playlist to the playlist manager
                        Podcast12023_PlaylistManager.setPlaylist(newPlaylist);
                        // Pass the resource array IDs to the playlist manager
                        int resId = R.array.Podcast12023_track_files;
                        // The empty list reaches the manager through its static slot and the four
                        // resource array IDs travel as extras; the playlist receiver later reads
                        // the expanded result back from that same slot.
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID",
                                        resId);
                        resId = R.array.Podcast12023_track_titles;
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID",
                                        resId);
                        resId = R.array.Podcast12023_track_descriptions;
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                        resId);
                        resId = R.array.Podcast12023_track_types;
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                        resId);
                        String name = "Podcast12023_playlist.json";
                        // The same file name is used by loadPlaylistIfStale and savePlaylist, so
                        // the expanded list is written where the next load will look.
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", name);
                        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        true);
                        startService(intent);
                        // Shows the spinner now, or marks it pending if the options menu has not
                        // been built yet.
                        showRefreshProgress();
                }
        }
       
        final ShuffleMode getShuffleMode() {
                // The mode comes from the activity's playlist first, then from the bound service,
                // and is SEQUENTIAL when neither exists.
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

        // Saves the current position in the list view.
        private void saveListPosition() {
                // Stores the first visible row and the pixel offset of its top edge, 0 when no row
                // is laid out, which refreshListView passes to setSelectionFromTop; for example
                // row 12 scrolled up by 30 pixels saves 12 and -30.
                int listIndex = getListView().getFirstVisiblePosition();
                View itemView = getListView().getChildAt(0);
                int listTop = (itemView == null) ? 0 : itemView.getTop();
                SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
                if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                                editor.putInt("listIndex", listIndex);
                                editor.putInt("listTop", listTop);
                                if (playlist != null) {
                                        // With a playlist, its playback state name and current
                                        // index are stored in the same commit.
                                        String stateName = playlist.getPlaybackState().name();
                                        editor.putString("playerState", stateName);
                                        int currentIndex = playlist.getCurrentIndex();
                                        editor.putInt("currentTrack", currentIndex);
                                }
                                editor.commit();
                        }
                }
        }

        // Shows the current playback time.
        static void setCurrentTimeText(Podcast12023 podcast, String text) {
                // The view is looked up by ID on first use and cached in the field; a missing view
                // leaves the text unset.
                if (podcast.timeCurrentView == null) {
                        podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
                }
                if (podcast.timeCurrentView != null) {
                        podcast.timeCurrentView.setText(text);
                }
        }

        /**
         * Static entry point so the audio receiver can set the private status text.
         */
        static void updateStatusText(Podcast12023 podcast, String text) {
                podcast.setStatusText(text);
        }
        
        // Indicates whether the current playlist is playing        
        final boolean isPlayingPlaylist() {
                boolean isPlaying = false;
                // False when either side is missing; otherwise isSamePlaylist decides whether the
                // service's list is this screen's list.
                if (audioService != null && playlist != null) {
                        isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                }
                return isPlaying;
        }
              
        // Builds an intent on demand
        private Intent createShareIntent() {
                String message = "";
                // Text is chosen in order: an active service's now-playing text plus its current
                // item's URI, else the label of the playlist's current item, else the activity
                // title. The no_track text counts as no text, so only the URI is used then.
                if (audioService != null && audioService.isActive()) {
                        String text = audioService.getNowPlayingText();
                        if (text != null && text.length() > 0 &&
                                        !text.equals(getString(R.string.no_track))) {
                                message = getString(R.string.listening_to, text);
                        }
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                                if (message.length() > 0) {
                                        message = message + " ";
                                }
                                message = message + item.getUri();
                        }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        message = buildTrackLabel(playlist.getCurrentItem());
                }
                // Fallback when neither source produced text, for example an active service with
                // no usable text and no current item.
                if (message.length() == 0) {
                        message = getString(R.string.listening_to,
                                        UiHelper.getActivityTitle(Podcast12023.this, displayMode));
                }
                // Create an intent action with a context-sensitive message
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                return intent;
        }

        // Starts the progress indicator ("progress spinner").
        private void showRefreshProgress() {

                // Before onCreateOptionsMenu has found the refresh item, the request is only
                // remembered in refreshPending, and onCreateOptionsMenu replays it.
                if (refreshMenuItem != null) {
                        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                        refreshPending = false;
                } else {
                        refreshPending = true;
                }
        }


        // Stops the progress indicator.
        final void hideRefreshProgress() {
                if (refreshMenuItem != null) {
                        refreshMenuItem.setActionView(null);
                }
                // Clearing refreshPending also cancels a request that was still waiting for the
                // menu to be built.
                refreshPending = false;
        }

        // Starts the task that loads the cache data.
        static void startCacheLoadTask(Podcast12023 podcast) {
                // A new task is created and executed on every call; onStop cancels whichever task
                // the field holds at that time.
                podcast.cacheLoadTask = new CacheLoadTask2(podcast);
                if (podcast.cacheLoadTask != null) {
                        podcast.cacheLoadTask.execute(new Void[0]);
                }
        }
        
        // Initiates the process of saving the current playlist.
        final void savePlaylist() {
                // Get the playlist manager to save the playlist 
                Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.SAVE",
                                null, this, Podcast12023_PlaylistManager.class);
                String path = "Podcast12023_playlist.json";
                intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", path);
                // The manager reads the list to save from its static slot, so the slot is set just
                // before the request is started.
                Podcast12023_PlaylistManager.setPlaylist(playlist);
                startService(intent);
        }
        
        // Binds to the audio service unless it is bound or being bound.
        final void bindAudioService() {
                // bindPending blocks repeated binds until onStop clears it; the START intent with
                // player type 2 is used only for binding here.
                if (!serviceBound && !bindPending) {
                        bindPending = true;
                        Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null,
                                        Podcast12023.this, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
        }

        static void playFirstTrack(Podcast12023 podcast) {
                // Static entry point that plays the first row.
                podcast.playTrack(0);
        }

        static boolean clearRestoreSelection(Podcast12023 podcast) {
                podcast.restoreSelection = false;
                return false;
        }

        static CacheStore clearAdapterSource(Podcast12023 podcast) {
                podcast.adapterSource = null;
                return null;
        }
        
        // Called when an activity returns a result to the activity.
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);

        }
       
        // Called when the user presses the system back button.
        @Override
        public void onBackPressed() {
                // The lifecycle helper sees the back press before the default handling finishes
                // the activity.
                LifecycleHelper.onBackPressed(this);
                super.onBackPressed();
        }

        // Handles clicks for simple controls.
        @Override
        public void onClick(View view) {
                if (view != null) {
                        int id = view.getId();
                        if (id == R.id.play) {
                                // Start the player service
                                if (audioService != null) {
                                        // Play first gives the service this screen's list, then
                                        // resumes at the playlist's current index, or 0 without a
                                        // playlist, so pressing play switches the service to this
                                        // list.
                                        audioService.setPlaylist(playlist);
                                        audioService.refreshPlaylist();
                                        Intent serviceIntent = new Intent(
                                                        audioService.getPlayAction(), null, Podcast12023.this,
                                                        audioService.getClass());
                                        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
                                                        trackIndex);
                                        serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
                                        startService(serviceIntent);
                                }
                        } else if (id == R.id.pause) {
                                // Pause and stop are sent to the service whichever list it is
                                // playing; without a bound service they do nothing.
                                if (audioService != null) {
                                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                        Podcast12023.this, audioService.getClass());
                                        startService(serviceIntent);
                                }
                        } else if (id == R.id.stop) {
                                if (audioService != null) {
                                        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                        Podcast12023.this, audioService.getClass());
                                        startService(serviceIntent);
                                }
                                
                        // Handle previous
                        } else if (id == R.id.prev) {
                                // While the service plays this list, previous and next are sent to
                                // it; otherwise only the playlist's current index moves and the
                                // rows are redrawn, with nothing played.
                                if (isPlayingPlaylist()) {
                                        Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
                                        Podcast12023.this, audioService.getClass());
                                        startService(serviceIntent);
                                } else {
                                        if (playlist != null) {
                                                playlist.moveToPrevious();
                                                // Notify the adapter that now-playing status has changed
                                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                                if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                }
                                        } else {
                                                Toast.makeText(Podcast12023.this,
                                                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                        }
                                }
                        
                        // Handle next
                        } else if (id == R.id.next) {
                                if (isPlayingPlaylist()) {
                                        Intent serviceIntent = new Intent(audioService.getNextAction(), null,
                                        Podcast12023.this, audioService.getClass());
                                        startService(serviceIntent);
                                } else {
                                        if (playlist != null) {
                                                playlist.moveToNext(AdvanceMode.MANUAL);
                                                // Notify the adapter that now-playing status has changed
                                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                                if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                }
                                        } else {
                                                Toast.makeText(Podcast12023.this,
                                                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                        }
                                }
                        } else if (id == R.id.indicator_shuffle_box) {
                                String message = "";
                                ShuffleMode mode;
                                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on
                                // getShuffleMode; without a playlist the new mode is dropped and
                                // no toast is shown.
                                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                                        mode = ShuffleMode.SHUFFLE;
                                        message = getString(R.string.audio_shuffle_is_on);
                                } else {
                                        mode = ShuffleMode.SEQUENTIAL;
                                        message = getString(R.string.audio_shuffle_is_off);
                                }
                                if (playlist != null) {
                                        playlist.setShuffleMode(mode);
                                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                                }
                        } else if (id == R.id.indicator_repeat_box) {
                                SharedPreferences repeatPrefs = getSharedPreferences(
                                                "com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
                                // The current repeat mode is read from the preference, not from
                                // the playlist, and advanced one step through OFF, ONE_TRACK and
                                // ALL_TRACKS back to OFF; valueOf throws if the stored name is not
                                // a RepeatMode constant.
                                RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE",
                                                defaultRepeatMode().name()));
                                switch (mode) {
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
        
        // Handles the selection of a menu item
        @Override
        public boolean onContextItemSelected(android.view.MenuItem menuItem) {
                boolean done = false;
                int id = menuItem.getItemId();
                // Every context item carries the list row as its item ID and the action as its
                // group ID, as added in onCreateContextMenu; adding listOffset gives the playlist
                // index, so row 4 with offset 0 is item 4. done stays true for every known group.
                if (id != -1) {
                        done = true;
                        int index = id + listOffset;
                        Intent intent = null;
                        int groupId = menuItem.getGroupId();
                        switch (groupId) {
                                case MENU_GROUP_RINGTONE:
                                        if (ringtoneMenuEnabled) {
                                                // Set ringtone to track
                                                setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                                        }
                                        break;
                                case MENU_GROUP_NOTIFICATION:
                                        if (notificationMenuEnabled) {
                                                // Set notification sound to track
                                                setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                                        }
                                        break;
                                case MENU_GROUP_ALARM:
                                        if (alarmMenuEnabled) {
                                                // Set alarm sound to track
                                                setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                                        }
                                        break;
                                case MENU_GROUP_SHARE:
                                        if (shareEnabled) {
                                                // Create an intent for the selected item of the playlist
                                                if (playlist != null) {
                                                        // The chosen item's label is sent through a
                                                        // plain-text ACTION_SEND intent; a missing playlist
                                                        // or item shows an error toast instead.
                                                        AudioItem item = playlist.getItem(index);
                                                        if (item != null) {
                                                                String message = buildTrackLabel(item);
                                                                if (message.length() == 0) {
                                                                        message = getString(R.string.listening_to,
                                                                                        UiHelper.getActivityTitle(Podcast12023.this, displayMode));
                                                                }
                                                                intent = new Intent(Intent.ACTION_SEND);
                                                                intent.setType("text/plain");
                                                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                                        } else {
                                                                Toast.makeText(Podcast12023.this,
                                                                                R.string.error_could_not_get_selected_item,
                                                                                Toast.LENGTH_LONG).show();
                                                        }
                                                } else {
                                                        Toast.makeText(Podcast12023.this,
                                                                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                                }
                                                
                                                if (intent != null) {
                                                        startActivity(intent);
                                                }
                                        }
                                        break;
                                case MENU_GROUP_DELETE_FROM_CACHE:
                                        // Deleting goes through the bound cache service when
                                        // possible, otherwise a DELETE intent starts the service
                                        // with the URI; the cache receiver handles the resulting
                                        // DELETED broadcast.
                                        if (playlist != null) {
                                                AudioItem item = playlist.getItem(index);
                                                if (item != null) {
                                                        if (audioCacheService != null) {
                                                                audioCacheService.deleteCached(item.getUri());
                                                        } else {
                                                                Intent serviceIntent = new Intent(
                                                                                "com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
                                                                                this.getApplicationContext(),
                                                                                AudioCacheService.class);
                                                                String path = item.getUri();
                                                                serviceIntent.putExtra(
                                                                                "com.mivorio.dev341420.app466740.extra.FROM_URI", path);
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_PLAY_FROM_CACHE:
                                        // Stream uses the same playTrack path as play.
                                        playTrack(index);
                                        break;
                                case MENU_GROUP_DOWNLOAD_NOW:
                                        if (playlist != null) {
                                                AudioItem item = playlist.getItem(index);
                                                // Only remote, non-live items can be downloaded.
                                                // Without a bound service the intent sets AUTOPLAY
                                                // true, which the cache receiver honours when
                                                // DOWNLOADED or ALREADY_IN_CACHE names a URI in this
                                                // playlist.
                                                if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                                                        // Download and play immediately.
                                                        if (audioCacheService != null) {
                                                                audioCacheService.download(item.getUri(), false, true);
                                                        } else {
                                                                Intent serviceIntent = new Intent(
                                                                                "com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                                                                                this.getApplicationContext(),
                                                                                AudioCacheService.class);
                                                                String path = item.getUri();
                                                                serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", path);
                                                                serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_DOWNLOAD_LATER:
                                        if (playlist != null) {
                                                AudioItem item = playlist.getItem(index);
                                                // Same checks as download-and-play, but with
                                                // autoplay false, so the track is only cached.
                                                if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                                                        // Download now and play later.
                                                        if (audioCacheService != null) {
                                                                boolean autoplay = false;
                                                                audioCacheService.download(item.getUri(), false, autoplay);
                                                        } else {
                                                                Intent serviceIntent = new Intent(
                                                                                "com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                                                                                this.getApplicationContext(),
                                                                                AudioCacheService.class);
                                                                String path = item.getUri();
                                                                serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", path);
                                                                serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_TRACK_INFO:
                                        // Present metadata in a dialog box
                                        if (playlist != null) {
                                                AudioItem item = playlist.getItem(index);
                                                if (item != null) {
                                                        boolean live = item.getTrackType().isLiveStream();
                                                        // The item is parked in trackInfoItem and the
                                                        // progress dialog shown; onPrepareDialog then starts
                                                        // the fetch task for it.
                                                        trackInfoItem = item;
                                                        this.showDialog(PROGRESS_DIALOG);
                                                }
                                        }
                                        break;
                                case MENU_GROUP_PLAY_AUDIO:
                                        playTrack(index);
                                        break;
                                case MENU_GROUP_PAUSE_AUDIO:
                                        if (audioService != null) {
                                                if (playlist != null) {
                                                        Playlist sv = audioService.getPlaylist();
                                                        // Pause and stop reach the service only when it
                                                        // plays this list and the chosen row is the
                                                        // playlist's current index; otherwise they are
                                                        // ignored.
                                                        boolean ok = playlist.isSamePlaylist(sv);
                                                        if (ok) {
                                                                ok = playlist.isCurrentIndex(index);
                                                        }
                                                        if (ok) {
                                                                audioService.refreshPlaylist();
                                                                audioService.setActive(true);
                                                                Intent serviceIntent = new Intent(
                                                                                audioService.getPauseAction(), null, Podcast12023.this,
                                                                                audioService.getClass());
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_STOP_AUDIO:
                                        if (audioService != null) {
                                                if (playlist != null) {
                                                        boolean ok =
                                                                        playlist.isSamePlaylist(audioService.getPlaylist());
                                                        if (ok) {
                                                                ok = playlist.isCurrentIndex(index);
                                                        }
                                                        if (ok) {
                                                                audioService.refreshPlaylist();
                                                                audioService.setActive(true);
                                                                Intent serviceIntent = new Intent(
                                                                                audioService.getStopAction(), null, Podcast12023.this,
                                                                                audioService.getClass());
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_REWIND_AUDIO:
                                        if (audioService != null) {
                                                if (playlist != null) {
                                                        boolean ok =
                                                                        playlist.isSamePlaylist(audioService.getPlaylist());
                                                        if (ok) {
                                                                ok = playlist.isCurrentIndex(index);
                                                        }
                                                        boolean changed = false;
                                                        if (ok) {
                                                                audioService.refreshPlaylist();
                                                                audioService.setActive(true);
                                                                // Rewind seeks the playing track to 0 and also
                                                                // resets its stored resume position; for a track
                                                                // that is not playing only the stored position is
                                                                // reset, so its next playTrack sends SEEK_TO 0.
                                                                audioService.seekTo(0);
                                                                if (audioCacheService != null) {
                                                                        audioCacheService.putInt(playlist.getUriAt(index), 0);
                                                                }
                                                                changed = true;
                                                        } else {
                                                                if (audioCacheService != null) {
                                                                        audioCacheService.putInt(playlist.getUriAt(index), 0);
                                                                        changed = true;
                                                                }
                                                        }
                                                        // Rows are redrawn only when something changed; for
                                                        // example with no cache service and a track that is
                                                        // not playing, nothing happens.
                                                        if (changed) {
                                                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                                                if (adapter != null) {
                                                                        adapter.notifyDataSetChanged();
                                                                }
                                                        }
                                                }
                                        }
                                        break;
                                case MENU_GROUP_CANCEL_DOWNLOAD:
                                        if (playlist != null && audioCacheService != null) {
                                                AudioItem item = playlist.getItem(index);
                                                if (item != null) {
                                                        // Cancelling needs the bound cache service; unlike
                                                        // download and delete there is no intent fallback.
                                                        audioCacheService.cancelDownload(item.getUri());
                                                }
                                        }
                                        break;
                                default:
                                        done = false;
                        }
                }       
                // Unknown groups and items with ID -1 go to the default handling.
                if (!done) {
                      done = super.onContextItemSelected(menuItem);
                }
                return done;
        }

        // Responds to creation of the Activity.
        @Override
        public void onCreate(Bundle savedState) {
                super.onCreate(savedState);
                // The layout must be set before getListView is used below.
                setContentView(R.layout.audio_list);

                // Set up action bar navigation
                if (displayMode == -1) {
                        // The index comes from UiHelper only if no value was set earlier.
                        displayMode = UiHelper.getActivityIndex(this);
                }
                
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        UiHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));

                        // Show the current mode
                        UiHelper.applyTheme(this, actionBar, displayMode);
                }               
                
                // Register list view for context menu
                ListView lv = getListView();
                // Long-pressing a row then calls onCreateContextMenu with that row's position.
                this.registerForContextMenu(lv);
                
                View contentView = findViewById(R.id.background_frosting);
                if (contentView != null) {
                        contentView.setBackgroundColor(0x7F333333);
                }
                
                // Set when track info was showing or being fetched
                boolean trackInfoPending = false;
                
                // Recover current playback state from saved state
                if (savedState != null) {
                        // Recover track info state
                        showingTrackInfo = savedState.getBoolean(SHOWING_TRACK_INFO);
                        // Track info counts as pending when the dialog was showing or an item was
                        // mid-fetch; pending info sets the maximum age passed to
                        // loadPlaylistIfStale to 0.
                        trackInfoPending = showingTrackInfo;
                        trackInfoItem = (AudioItem) savedState.getParcelable(GETTING_TRACK_INFO);
                        if (trackInfoItem != null) {
                                trackInfoPending = true;
                        }
                        trackInfoTitle = savedState.getString(TRACK_INFO_TITLE);
                        trackInfoAlbum = savedState.getString(TRACK_INFO_ALBUM);
                        trackInfoArtist = savedState.getString(TRACK_INFO_ARTIST);
                        trackInfoYear = savedState.getString(TRACK_INFO_YEAR);
                        trackInfoShoutcast = savedState.getString(TRACK_INFO_SHOUTCAST);
                        trackInfoDescription = savedState.getString(TRACK_INFO_DESCRIPTION);
                        trackInfoScrollY = savedState.getInt(TRACK_INFO_SCROLL_Y, 0);
                        String text = savedState.getString(STATUS_TEXT);
                        if (text != null) {
                                setStatusText(text);
                        }
                        // The spinner request, refresh-item need and expandability are restored so
                        // the menu built later matches the state before recreation.
                        refreshPending =
                                        savedState.getBoolean(START_PROGRESS_WHEN_READY);
                        needRefreshAction =
                                        savedState.getBoolean(NEED_REFRESH_ACTION);
                        playlistExpandable =
                                        savedState.getBoolean(PLAYLIST_IS_EXPANDABLE);
                }
                
                // Any earlier request to restart playback is dropped on creation.
                restoreSelection = false;

                // Load the playlist if it exists, otherwise expand it
                boolean loading = Podcast12023_PlaylistManager.isLoading(this);
                // While the manager is already loading, no new request is made; only a fresh start
                // recomputes expandability, and an expansion in progress gets its spinner back.
                if (loading) {
                        if (savedState == null) {
                                playlistExpandable =
                                        Playlist.isExpandable(this,
                                                        R.array.Podcast12023_track_types,
                                                        R.array.Podcast12023_track_files);
                                // needRefreshAction follows expandability, so only expandable
                                // playlists keep a refresh item in the options menu.
                                needRefreshAction = playlistExpandable;
                        }
                        boolean expanding = Podcast12023_PlaylistManager.isExpanding(this);
                        if (expanding) {
                                showRefreshProgress();
                        }
                } else {
                        playlistExpandable =
                                        Playlist.isExpandable(this,
                                                        R.array.Podcast12023_track_types,
                                                        R.array.Podcast12023_track_files);
                        // Expandable playlists arrive later through the playlist receiver; other
                        // playlists are built here from the resource arrays and shown at once.
                        if (playlistExpandable) {
                                needRefreshAction = true;
                                // Ignore the playlist's age if track info is being shown.
                                long ageMillis = 0;
                                if (!showingTrackInfo && !trackInfoPending) {
                                        // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
                                        ageMillis = 24 * 60 * 60 * 1000;
                                }
                                loadPlaylistIfStale(ageMillis);
                        } else {
                                // No playlist exists yet, so getShuffleMode takes the bound
                                // service's mode if there is one, otherwise SEQUENTIAL.
                                playlist = new PlaylistBuilder(this)
                                                .setName("Podcast12023/podcast_playlist_466740_341420_12023")
                                                .loadTracks(this, R.array.Podcast12023_track_files,
                                                                R.array.Podcast12023_track_titles,
                                                                R.array.Podcast12023_track_descriptions,
                                                                R.array.Podcast12023_track_types)
                                                .setAdvanceMode(AdvanceMode.MANUAL)
                                                .setShuffleMode(this.getShuffleMode())
                                                .setRepeatMode(RepeatMode.OFF)
                                                .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12023_Episode")
                                                .build();
                                refreshListView(lv);
                        }
                }     
                
                // Hardware volume keys then adjust the music stream while this screen is in front.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
                LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
                ThemeHelper2.apply(this);
                
                // Remember the display rotation
                Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                        // The rotation stays -1 if no display is available.
                        displayRotation = display.getRotation();
                }
        }

        // Called when the user long-clicks on an item.
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                super.onCreateContextMenu(menu, view, menuInfo);
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // menuInfo is an AdapterContextMenuInfo because the menu is registered on the list
                // view; every item below uses the row position as its ID, and
                // onContextItemSelected adds listOffset back.
                int index = info.position + listOffset;
                // Rows outside the playlist get no header and no items at all.
                if (playlist != null && playlist.isValidIndex(index)) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                                String title = item.getTitle();
                                menu.setHeaderTitle(title);
                        } else {
                                menu.setHeaderTitle(R.string.audio_context_menu_title);
                        }
                        // Without a bound cache service only the share item can be added.
                        if (audioCacheService != null) {
                                // Remote items not yet ready in the cache get download, cancel,
                                // stream and player choices; local or cached items go to the other
                                // branch with play, player controls and delete.
                                if (item != null && item.isRemote() && !item.isLocalFile() &&
                                                !audioCacheService.isReady(item.getUri())) {
                                        if (downloadMenuEnabled) {
                                                // Add download items unless the item is already cached
                                                // or downloading
                                                String uri = item.getUri();
                                                boolean canDownload = false;
                                                if (audioCacheService != null) {
                                                        CacheStatus status = audioCacheService.getItemState(uri);
                                                        // Download is offered in any state except QUEUED,
                                                        // DOWNLOADING, DOWNLOADED and PLAYING;
                                                        // download-and-play is further hidden while the item
                                                        // is STREAMING.
                                                        if (status != CacheStatus.QUEUED &&
                                                                        status != CacheStatus.DOWNLOADING &&
                                                                        status != CacheStatus.DOWNLOADED &&
                                                                        status != CacheStatus.PLAYING) {
                                                                canDownload = true;
                                                        }
                                                }
                                                if (canDownload) {
                                                        if (audioCacheService.getItemState(item.getUri()) != CacheStatus.STREAMING) {                                        
                                                                menu.add(MENU_GROUP_DOWNLOAD_NOW, info.position, 0,
                                                                                R.string.audio_context_menu_download_and_play);
                                                        }
                                                        menu.add(MENU_GROUP_DOWNLOAD_LATER, info.position, 0,
                                                                        R.string.audio_context_menu_download);
                                                }
                                        }
                                        
                                        // Add "cancel download" item if the item is downloading
                                        String uri1 = item.getUri();
                                        boolean downloading = false;
                                        if (audioCacheService != null) {
                                                CacheStatus status = audioCacheService.getItemState(uri1);
                                                // Cancel is offered only while the item is
                                                // DOWNLOADING, the one state that hides both
                                                // download items.
                                                if (status == CacheStatus.DOWNLOADING) {
                                                        downloading = true;
                                                }
                                        }
                                        if (downloading) {
                                                menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0,
                                                                R.string.audio_context_menu_cancel_download);
                                        }
                                        
                                        // Add "stream" item unless the track is streaming,
                                        // downloading, downloaded or playing
                                        String uri2 = item.getUri();
                                        boolean canStream = false;
                                        if (audioCacheService != null) {
                                                CacheStatus status = audioCacheService.getItemState(uri2);
                                                // Stream is hidden while the item is streaming,
                                                // downloading, downloaded or playing.
                                                if (status != CacheStatus.STREAMING &&
                                                                status != CacheStatus.DOWNLOADING &&
                                                                status != CacheStatus.DOWNLOADED &&
                                                                status != CacheStatus.PLAYING) {
                                                        canStream = true;
                                                }
                                        }
                                        if (canStream) {
                                                menu.add(MENU_GROUP_PLAY_FROM_CACHE, info.position, 0,
                                                                R.string.audio_context_menu_stream);
                                        }
                                        
                                        // Add player controls
                                        boolean playingList = false;
                                        if (audioService != null) {
                                                Playlist sv = audioService.getPlaylist();
                                                playingList = playlist.isSamePlaylist(sv);
                                        }
                                        boolean playingThis = false;
                                        if (playingList) {
                                                playingThis = playlist.isCurrentIndex(index);
                                        }
                                        // Pause needs this row to be the current track of the list
                                        // the service plays and the service to be playing; stop
                                        // also allows paused.
                                        if (playingThis && audioService.isPlaying()) {
                                                menu.add(MENU_GROUP_PAUSE_AUDIO, info.position, 0,
                                                                R.string.audio_context_menu_pause);
                                        }
                                        if (playingThis && (audioService.isPlaying() || audioService.isPaused())) {
                                                menu.add(MENU_GROUP_STOP_AUDIO, info.position, 0,
                                                                R.string.audio_context_menu_stop);
                                                // Rewind appears for the playing track when the
                                                // service is past position 0, or for any other row
                                                // when a stored resume position is above 0.
                                                if (audioService != null && audioService.getPosition() > 0) {
                                                        menu.add(MENU_GROUP_REWIND_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_rewind);
                                                }
                                        } else {       
                                                if (audioCacheService.getInt(item.getUri()) > 0) {
                                                        menu.add(MENU_GROUP_REWIND_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_rewind);
                                                }
                                        }
                                } else {
                                
                                        // It is local or already cached
                                        boolean playingList = false;
                                        if (audioService != null) {
                                                Playlist sv = audioService.getPlaylist();
                                                playingList = playlist.isSamePlaylist(sv);
                                        }
                                        boolean playingThis = false;
                                        if (playingList) {
                                                playingThis = playlist.isCurrentIndex(index);
                                        }
                                        // This branch uses the playlist's own playback state,
                                        // unlike the remote branch, which asks the service.
                                        PlaybackState state = playlist.getPlaybackState();
                                        boolean active = state == PlaybackState.Playing;
                                        
                                        // Unless this is the current track and it is playing, give it a "play" item
                                        if (!playingThis || !active) {
                                                menu.add(MENU_GROUP_PLAY_AUDIO, info.position, 0,
                                                                R.string.audio_context_menu_play);
                                        }
                                        
                                        // If this is the current track, give it "pause," "stop" and "rewind"
                                        if (playingThis) {
                                                // Pause is offered while Playing or Preparing, and
                                                // stop in any state except Stopped.
                                                active =
                                                                state == PlaybackState.Playing ||
                                                                state == PlaybackState.Preparing;
                                                if (active) {
                                                        menu.add(MENU_GROUP_PAUSE_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_pause);
                                                }
                                                
                                                active = state != PlaybackState.Stopped;
                                                if (active) {
                                                        menu.add(MENU_GROUP_STOP_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_stop);
                                                }
                                        
                                                // Offer a "rewind" item only if playback has moved on
                                                if (audioService != null && audioService.getPosition() > 0) {
                                                        menu.add(MENU_GROUP_REWIND_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_rewind);
                                                }
                                        } else {        
                                                if (audioCacheService.getInt(item.getUri()) > 0) {
                                                        menu.add(MENU_GROUP_REWIND_AUDIO, info.position, 0,
                                                                        R.string.audio_context_menu_rewind);
                                                }
                                        }
                                
                                        // Add delete item if it can be deleted
                                        if (item != null && audioCacheService.isReady(item.getUri())) {
                                                menu.add(MENU_GROUP_DELETE_FROM_CACHE, info.position, 0,
                                                                R.string.audio_context_menu_delete);
                                        }
                                }

                        }
                                        
                        // Add share item if that feature is enabled
                        if (shareEnabled) {
                                // Share is added for every valid row, whether or not the cache
                                // service is bound.
                                menu.add(MENU_GROUP_SHARE, info.position, 0,
                                                R.string.audio_context_menu_share);
                        }       
                }
        }
        
        // Called when the system wants our activity to create a dialog.
        @Override
        protected Dialog onCreateDialog(int id) {
                Dialog dialog = null;
                switch(id) {
                        case ABOUT_DIALOG:
                                dialog = AboutDialogHelper.createAboutDialog(this);
                                break;
                        case TRACK_INFO_DIALOG:
                                // The inflated view is kept so onPrepareDialog can fill it and
                                // onSaveInstanceState can read its scroll; managed dialogs are
                                // created once per ID and prepared again on each show.
                                trackInfoView = LayoutInflater.from(this)
                                                .inflate(R.layout.audio_track_info, null);
                                dialog = new AlertDialog.Builder(this)
                                                .setTitle(R.string.track_info_dialog_title)
                                                .setView(trackInfoView)
                                                .setPositiveButton(android.R.string.ok, new Podcast12023InfoOkListener(this))
                                                .setOnCancelListener(new Podcast12023InfoCancelListener(this))
                                        .create();
                                break;
                        case PROGRESS_DIALOG:
                                // An indeterminate spinner; cancelling it goes to the progress
                                // cancel listener.
                                ProgressDialog d = new ProgressDialog(this);
                                dialog = d;
                                String text = getString(R.string.getting_track_info);
                                d.setMessage(text);
                                d.setIndeterminate(true);
                                d.setOnCancelListener(new Podcast12023InfoProgressCancelListener(this));
                                break;
                        default:
                                dialog = super.onCreateDialog(id);
                }
                return dialog;
        }
         
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                MenuInflater inflater = getSupportMenuInflater();
                inflater.inflate(R.menu.podcast_list_options_menu, menu);

                // shareMenuEnabled starts false, so by default the share item is removed from the
                // menu.
                if (shareMenuEnabled) {
                        // Add a share item
                        MenuItem shareItem = menu.findItem(R.id.share);
                        if (shareItem != null) {
                                // The provider gets a share intent built now, so it reflects the
                                // track at the time the menu is created.
                                com.actionbarsherlock.widget.ShareActionProvider provider = (com.actionbarsherlock.widget.ShareActionProvider) shareItem.getActionProvider();
                                if (provider != null) {
                                        provider.setShareHistoryFileName("share_history.xml");
                                        Intent shareIntent = createShareIntent();
                                        provider.setShareIntent(shareIntent);
                                }
                        }
                } else {
                        menu.removeItem(R.id.share);
                }
               
                UiHelper.addCommonMenuItems(inflater, menu, true);
                
                // Keep the refresh item only when it is needed.
                if (needRefreshAction) {
                        // The refresh item is kept only when needed, and a spinner requested
                        // before the menu existed is shown now.
                        refreshMenuItem = menu.findItem(R.id.refresh);
                        if (refreshPending) {
                                showRefreshProgress();
                        }
                } else {
                        refreshMenuItem = null;
                        menu.removeItem(R.id.refresh);
                }
                
                return super.onCreateOptionsMenu(menu);
        }

        // Cleans up the track info task and the views.
        @Override
        protected void onDestroy() {
                LifecycleHelper.onDestroy(this);
                super.onDestroy();
                
                AudioService svc = audioService;

                // A running track-info task is cancelled with interruption allowed, and the field
                // is cleared.
                if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                }
                
                trackInfoItem = null;
                audioService = null;
                
                // Drawables are detached from the art view before the reference is dropped.
                if (artImageView != null) {
                        artImageView.setImageDrawable(null);
                        artImageView.setBackgroundDrawable(null);
                        artImageView = null;
                }
        }
        
        // Responds to a list item click.
        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
                // A tap opens the episode screen for that playlist index; the playlist goes
                // through the manager's static slot, and CLEAR_TOP reuses an episode screen
                // already on the back stack.
                int index = position + listOffset;
                if (index >= 0) {
                        Intent intent = new Intent(this, Podcast12023_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast12023_PlaylistManager.setPlaylist(playlist);
                        // Start the episode activity through the lifecycle helper
                        LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
                }
                super.onListItemClick(l, v, position, id);
        }

        // Responds to menu item selections.
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean done;

                ShuffleMode shuffle;
                
                switch (item.getItemId()) {
                        // The shuffle items only compute a mode and leave done false, so they fall
                        // through to UiHelper and the default handler.
                        case R.id.shuffle_mode_on:
                                shuffle = ShuffleMode.SHUFFLE;
                                done = false;
                                break;
                        case R.id.shuffle_mode_off:
                                shuffle = ShuffleMode.SEQUENTIAL;
                                done = false;
                                break;
                        case R.id.repeat_mode_off:
                                // The repeat items act only when a playlist exists, and pass no
                                // toast text.
                                done = false;
                                if (playlist != null) {
                                        setRepeatMode(RepeatMode.OFF, null);
                                        done = true;
                                }
                                break;
                        case R.id.repeat_mode_single:
                                done = false;
                                if (playlist != null) {
                                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                                        done = true;
                                }
                                break;
                        case R.id.repeat_mode_all:
                                done = false;
                                if (playlist != null) {
                                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                                        done = true;
                                }
                                break;
                        case R.id.goto_current_track:
                                // Opens the episode screen only when the service plays this list
                                // and it has a current index, the same check onPrepareOptionsMenu
                                // uses for visibility; otherwise a toast.
                                done = false;
                                if (playlist != null && audioService != null) {
                                        done = true;
                                        boolean playing =
                                                        playlist.isSamePlaylist(audioService.getPlaylist());
                                        int index = playlist.getCurrentIndex();
                                        if (playing && index != -1) {
                                                Intent intent = new Intent(this, Podcast12023_Episode.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("TRACK_INDEX", index);
                                                Podcast12023_PlaylistManager.setPlaylist(playlist);
                                                startActivity(intent);
                                        } else {
                                                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                                        }
                                } else {
                                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                                        done = true;
                                }
                                break;
                        case R.id.stop:
                                done = true;
                                if (audioService != null) {
                                        Intent intent = new Intent(audioService.getStopAction(), null,
                                                        Podcast12023.this, audioService.getClass());
                                        this.startService(intent);
                                }
                                break;
                        case R.id.preferences:
                                startActivity(new Intent(this, PodcastPreferences.class));
                                done = true;
                                break;
                        case R.id.refresh:
                                done = true;
                                // The position is saved before expanding so refreshListView brings
                                // the new list back to the same place.
                                saveListPosition();
                                expandPlaylist();
                                break;
                        case R.id.share:
                                Intent intent = createShareIntent();
                                startActivity(intent);
                                done = true;
                                break;
                        default:
                                done = false;
                }
                
                // Check for other handlers
                if (!done) {
                        // Items not handled here go to UiHelper's shared menu items, then to the
                        // default handler.
                        done = UiHelper.handleMenuItem(this, item);
                }
                if (!done) {
                        done = super.onOptionsItemSelected(item);
                }       
                return done;
        }
        
        // Handles onPause events from the framework.
        @Override
        protected void onPause() {
                LifecycleHelper.onPause(this);
                super.onPause();
                // Saved on every pause so the next refreshListView can restore the position.
                saveListPosition();
                retainingInstance = false;
        }       
        
        // Called by the system just before the dialog is presented to the user.
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
                super.onPrepareDialog(id, dialog);
                if (id == TRACK_INFO_DIALOG) {
                        // Fill in the track info fields
                        if (showingTrackInfo && trackInfoView != null) {
                                // Show the title
                                TextView tView = (TextView) trackInfoView.findViewById(R.id.title_text);
                                if (tView != null) {
                                        // A missing title shows a placeholder instead of hiding
                                        // the row.
                                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                                tView.setText(trackInfoTitle);
                                        } else {
                                                tView.setText(getString(R.string.track_has_no_title));
                                        }
                                }
                                
                                // Show the artist, if any
                                View aView = trackInfoView.findViewById(R.id.artist_heading);
                                View aLine = trackInfoView.findViewById(R.id.artist_line);
                                TextView aText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                                // Each field follows the same pattern: a non-empty value shows its
                                // heading, divider and text, while a null or empty one hides all
                                // three with GONE so no blank row remains.
                                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                                        if (aView != null) {
                                                aView.setVisibility(View.VISIBLE);
                                        }
                                        if (aLine != null) {
                                                aLine.setVisibility(View.VISIBLE);
                                        }
                                        if (aText != null) {
                                                aText.setText(trackInfoArtist);
                                                aText.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (aView != null) {
                                                aView.setVisibility(View.GONE);
                                        }
                                        if (aLine != null) {
                                                aLine.setVisibility(View.GONE);
                                        }
                                        if (aText != null) {
                                                aText.setVisibility(View.GONE);
                                        }
                                }
                                
                                // Show the album, if any
                                View bView = trackInfoView.findViewById(R.id.album_heading);
                                View bLine = trackInfoView.findViewById(R.id.album_line);
                                TextView bText = (TextView) trackInfoView.findViewById(R.id.album_text);
                                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                                        if (bView != null) {
                                                bView.setVisibility(View.VISIBLE);
                                        }
                                        if (bLine != null) {
                                                bLine.setVisibility(View.VISIBLE);
                                        }
                                        if (bText != null) {
                                                bText.setText(trackInfoAlbum);
                                                bText.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (bView != null) {
                                                bView.setVisibility(View.GONE);
                                        }
                                        if (bLine != null) {
                                                bLine.setVisibility(View.GONE);
                                        }
                                        if (bText != null) {
                                                bText.setVisibility(View.GONE);
                                        }
                                }
                                
                                // Show the year, if any
                                View cView = trackInfoView.findViewById(R.id.year_heading);
                                View cLine = trackInfoView.findViewById(R.id.year_line);
                                TextView cText = (TextView) trackInfoView.findViewById(R.id.year_text);
                                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                                        if (cView != null) {
                                                cView.setVisibility(View.VISIBLE);
                                        }
                                        if (cLine != null) {
                                                cLine.setVisibility(View.VISIBLE);
                                        }
                                        if (cText != null) {
                                                cText.setText(trackInfoYear);
                                                        cText.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (cView != null) {
                                                cView.setVisibility(View.GONE);
                                        }
                                        if (cLine != null) {
                                                cLine.setVisibility(View.GONE);
                                        }
                                        if (cText != null) {
                                                cText.setVisibility(View.GONE);
                                        }
                                }
                                
                                // Show Shoutcast data, if any
                                View dView = trackInfoView.findViewById(R.id.shoutcast_heading);
                                View dLine = trackInfoView.findViewById(R.id.shoutcast_line);
                                TextView dText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                                        if (dView != null) {
                                                dView.setVisibility(View.VISIBLE);
                                        }
                                        if (dLine != null) {
                                                dLine.setVisibility(View.VISIBLE);
                                        }
                                        if (dText != null) {
                                                dText.setText(trackInfoShoutcast);
                                                dText.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (dView != null) {
                                                dView.setVisibility(View.GONE);
                                        }
                                        if (dLine != null) {
                                                dLine.setVisibility(View.GONE);
                                        }
                                        if (dText != null) {
                                                dText.setVisibility(View.GONE);
                                        }
                                }
                                
                                // Show description, if any
                                View eView = trackInfoView.findViewById(R.id.description_heading);
                                View eLine = trackInfoView.findViewById(R.id.description_line);
                                TextView eText = (TextView) trackInfoView.findViewById(R.id.description_text);
                                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                                        if (eView != null) {
                                                eView.setVisibility(View.VISIBLE);
                                        }
                                        if (eLine != null) {
                                                eLine.setVisibility(View.VISIBLE);
                                        }
                                        if (eText != null) {
                                                eText.setText(trackInfoDescription);
                                                        eText.setVisibility(View.VISIBLE);
                                                
                                                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                                        if (scrollView != null) {
                                                                // The runnable is posted to the scroll view, so it
                                                                // runs after the current layout pass.
                                                                scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                                                        }
                                        }
                                } else {
                                        if (eView != null) {
                                                eView.setVisibility(View.GONE);
                                        }
                                        if (eLine != null) {
                                                eLine.setVisibility(View.GONE);
                                        }
                                        if (eText != null) {
                                                eText.setVisibility(View.GONE);
                                        }
                                }
                        }
                } else if (id == PROGRESS_DIALOG) {
                        // Start the background task that will fetch the track info
                        if (trackInfoItem != null) {
                                AudioItem item = trackInfoItem;
                                // Live streams use the stream info task on the URI; other items
                                // use the metadata task on an asset file descriptor when they are
                                // assets, and the file info task on the URI otherwise.
                                if (item.getTrackType().isLiveStream()) {
                                        trackInfoItem = item;
                                        ShowStreamInfoListener listener = new ShowStreamInfoListener(this,
                                                        item);
                                        StreamTrackInfoTask task =
                                                                new StreamTrackInfoTask(listener);
                                        trackInfoTask = task;
                                        String uri = item.getUri();
                                        task.execute(uri);
                                } else {
                                        
                                        trackInfoItem = item;
                                        Podcast12023TrackInfoListener listener = new Podcast12023TrackInfoListener(this, item);
                                        if (item.isAsset()) {
                                                MetadataTask task = new MetadataTask(listener);
                                                trackInfoTask = task;
                                                try {
                                                        String uri = item.getUri();
                                                        String path = playlist.getFolder();
                                                        if (path != null && !"".equals(path)) {
                                                                // Asset paths are relative to the playlist's folder,
                                                                // so folder a and URI b.mp3 open a/b.mp3.
                                                                uri = path + "/" + uri;
                                                        }
                                                        task.execute(this.getAssets().openFd(uri));
                                                } catch (IOException e) {
                                                        e.printStackTrace();
                                                        trackInfoTask = null;
                                                        trackInfoItem = null;
                                                        if (handler != null) {
                                                                handler.post(new Podcast12023TrackInfoErrorRunnable(this, item));
                                                        }
                                                }
                                        } else {
                                                FileInfoTask task = new FileInfoTask(listener);
                                                trackInfoTask = task;
                                                String path = item.getUri();
                                                task.execute(path);
                                        }
                                }
                        } else {
                                // With no item to look up, a runnable is posted instead of acting
                                // inside the dialog callback.
                                if (handler != null) {
                                        handler.post(new NoTrackRunnable(this));
                                }
                        }
                }
        }

        // Updates the options menu before it is shown.
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
                
                boolean visible = false;
                MenuItem item = menu.findItem(R.id.goto_current_track);
                if (item != null) {
                        // Go-to-current-track is visible only when the service plays this list and
                        // the list has a current index.
                        if (playlist != null && audioService != null) {
                                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                                int index = playlist.getCurrentIndex();
                                item.setVisible(playing && index != -1);
                        } else {
                                item.setVisible(false);
                        }
                }
                
                return super.onPrepareOptionsMenu(menu);
        }

        // Called by the system when the activity is restarted.
        @Override
        protected void onRestart() {
                super.onRestart();
                // Only expandable playlists are refreshed on restart: EXPANDED leads to a new
                // expansion, SAVED to a load with a one-day maximum age, and other statuses do
                // nothing.
                if (playlistExpandable) {
                        LifecycleHelper.onRestart();
                        PlaylistStatus status =
                                        Podcast12023_PlaylistManager.getStatus(this);
                        if (status == PlaylistStatus.EXPANDED) {
                                expandPlaylist();
                        } else if (status == PlaylistStatus.SAVED) {
                                // Reload the saved playlist unless it is younger than a day
                                loadPlaylistIfStale(24 * 60 * 60 * 1000);
                        }
                }
        }

        // Restores the state of the UI when it has been recreated.
        @Override
        protected void onRestoreInstanceState(Bundle state) {
                // The list state is held until onResume, which runs after this, applies it.
                super.onRestoreInstanceState(state);
                // Restore position in list
                savedListState = state.getParcelable("listState");
        }

        // Called by the system when the activity becomes visible.
        @Override
        protected void onResume() {
                super.onResume();
                // Applied once and then cleared, so later resumes keep the user's current scroll.
                if (savedListState != null) {
                        this.getListView().onRestoreInstanceState(savedListState);
                        // One-shot... now restored.
                        savedListState = null;
                }
                LifecycleHelper.onResume(this);
        }

        // Called by the system for configuration changes.
        @Override
        public Object onRetainNonConfigurationInstance() {
                // Set when the activity is being recreated for a configuration change, and cleared
                // again in onPause.
                retainingInstance = true;
                return super.onRetainNonConfigurationInstance();
        }

        // Called by the system when it wants us to save instance state.
        @Override
        public void onSaveInstanceState(Bundle state) {
                super.onSaveInstanceState(state);
                
                // The list's scroll state is also kept in the field, not only in the bundle.
                savedListState = this.getListView().onSaveInstanceState();
                state.putParcelable("listState", savedListState);
        
                // Save track info
                if (trackInfoItem != null) {
                        // Written only while a fetch is pending; onCreate treats its presence as
                        // pending track info.
                        state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
                }
                
                state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
                if (showingTrackInfo && trackInfoView != null) {
                        View view = trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                                // The scroll offset is read from the dialog only while it is
                                // showing; otherwise nothing is written and onCreate falls back to
                                // 0.
                                trackInfoScrollY = view.getScrollY();
                                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                        }
                }
                
                state.putString(TRACK_INFO_TITLE, trackInfoTitle);
                state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
                state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
                state.putString(TRACK_INFO_YEAR, trackInfoYear);
                state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
                state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
                // The spinner request, refresh need and expandability round-trip through the
                // bundle to onCreate.
                state.putBoolean(START_PROGRESS_WHEN_READY, refreshPending);
                state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
                state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
                state.putString(STATUS_TEXT, statusText);
                
        }

        
        // Binds the services and registers the broadcast receivers.
        @Override
        protected void onStart() {
                super.onStart();
                LifecycleHelper.onStart(this);
                UiHelper.updateActionBar(this.getSupportActionBar(), displayMode);
                // The default play mode is read again on every start, so changes made in the
                // preferences screen apply on return.
                playbackSource = PodcastPreferences.getDefaultPlayMode(Podcast12023.this);

                // Bind to the media player service
                bindAudioService();

                // Bind to the cache service
                if (!cacheServiceBound && !cacheServiceBinding) {
                        cacheServiceBinding = true;
                        Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START",
                                        null, Podcast12023.this, AudioCacheService.class);
                        bindService(serviceIntent, cacheServiceConnection,
                                        Context.BIND_AUTO_CREATE);
                }
                
                if (cacheReceiver == null) {
                        IntentFilter filter = new IntentFilter(
                                        "com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
                        filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        cacheReceiver = new Podcast12023$AudioCacheServiceReceiver(this);
                        if (cacheReceiver != null) {
                                // The actions listed in each filter must match those the
                                // receiver's onReceive tests; an action left out of a filter never
                                // reaches its receiver.
                                this.registerReceiver(cacheReceiver,  filter);
                        }
                }
                
                if (audioServiceReceiver == null) {
                        IntentFilter filter =
                                        new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
                        filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
                        filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
                        filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
                        filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        audioServiceReceiver = new Podcast12023$AudioServiceReceiver(this);
                        if (audioServiceReceiver != null) {
                                this.registerReceiver(audioServiceReceiver, filter);
                        }
                }
                
                if (ringtoneReceiver == null) {
                        IntentFilter filter =
                                        new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
                        filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        ringtoneReceiver = new Podcast12023$SetRingtoneReceiver(this);
                        if (ringtoneReceiver != null) {
                                this.registerReceiver(ringtoneReceiver, filter);
                        }
                }
                
                if (playlistReceiver == null) {
                        IntentFilter filter = new IntentFilter(
                                        "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        filter.addAction("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        filter.addAction("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        filter.addAction("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        filter.addAction("com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistReceiver = new Podcast12023$PlaylistManagerReceiver(this);
                        if (playlistReceiver != null) {
                                this.registerReceiver(playlistReceiver, filter);
                        }
                }
                
        }

        // Called by the system when the activity disappears.
        @Override
        protected void onStop() {
                super.onStop();
                
                // Save the playlist if it is dynamic and not already being saved.
                if (playlistExpandable) {
                        // An expandable playlist is saved on every stop unless the manager is
                        // already saving.
                        boolean saving = Podcast12023_PlaylistManager.isSaving(this);
                        if (!saving) {
                                savePlaylist();
                        }
                }
                
                if (cacheLoadTask != null) {
                        // The cache load task is cancelled with interruption allowed, and the
                        // field is cleared.
                        cacheLoadTask.cancel(true);
                        cacheLoadTask = null;
                }
                
                // Release the audio service
                if (serviceBound || bindPending) {
                        // A bind still pending is also unbound, since bindService was already
                        // called with this connection; both flags are reset so the next onStart
                        // binds again.
                        unbindService(audioServiceConnection);
                        serviceBound = false;
                        bindPending = false;
                }
                
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                        // The adapter drops its cache store before the cache service is unbound.
                        adapter.setCacheStore(null);
                }       
                
                // Release the cache service
                if (cacheServiceBound || cacheServiceBinding) {
                        // The same connection object that onStart bound is unbound here, and both
                        // cache flags are reset.
                        unbindService(cacheServiceConnection);
                        cacheServiceBound = false;
                        cacheServiceBinding = false;
                }

                if (cacheReceiver != null) {
                        this.unregisterReceiver(cacheReceiver);
                        cacheReceiver = null;
                }
                
                if (audioServiceReceiver != null) {
                        this.unregisterReceiver(audioServiceReceiver);
                        audioServiceReceiver = null;
                }
                
                if (ringtoneReceiver != null) {
                        this.unregisterReceiver(ringtoneReceiver);
                        ringtoneReceiver = null;
                }
                
                if (playlistReceiver != null) {
                        this.unregisterReceiver(playlistReceiver);
                        playlistReceiver = null;
                }
                
                // Cached views are dropped and the spinner is stopped, so the next start looks the
                // views up again and begins without a pending spinner.
                trackTitleView = null;
                progressBar = null;
                hideRefreshProgress();
                LifecycleHelper.onStop(this);
        }
        
        // Called by the system when the activity is about to disappear.
        @Override
        protected void onUserLeaveHint() {
                AudioService svc = audioService;
        }
}
