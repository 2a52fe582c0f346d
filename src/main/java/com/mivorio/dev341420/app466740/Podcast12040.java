/*
 * Shows one podcast's episodes in a list and drives their playback and caching through the bound
 * AudioService and AudioCacheService. On create, the playlist is either built at once from the
 * Podcast12040_track_* resource arrays or, when those arrays mark it expandable, requested from
 * the Podcast12040_PlaylistManager service, whose broadcasts later install it through
 * PlaylistManagerReceiver. onStart binds both services and registers four receivers, and onStop
 * saves an expandable playlist and undoes each of these. Playlists reach the manager and the
 * episode screen through the manager's static current-playlist slot. List clicks, menus and
 * buttons become intents or calls to the two services.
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

public class Podcast12040 extends SherlockListActivity implements View.OnClickListener {
   /**
    * When false, onCreateContextMenu offers no download items for remote tracks.
    */
   private static boolean sDebugEnabled = true;
   private static ThemeHelper sThemeHelper = new ThemeHelper();
   /**
    * Activity index used for theming, the action bar and the share fallback title; it stays -1
    * until onCreate asks UiHelper for it.
    */
   int listPosition = -1;
   /**
    * Read again from PodcastPreferences.getDefaultPlayMode on every onStart.
    */
   private PlayMode playbackSource = PlayMode.STREAM;
   private boolean retainingInstance;
   /**
    * True when the resource arrays describe a playlist that has to be expanded. It decides whether
    * onCreate loads through the manager, whether onRestart reloads and whether onStop saves.
    */
   private boolean playlistExpandable;
   /**
    * Keeps the refresh item in the options menu; it is set for expandable playlists and restored
    * across recreation.
    */
   private boolean needRefreshAction;
   /**
    * Holds a spinner request made before onCreateOptionsMenu has found the refresh item, so that
    * method can show the spinner once the item exists.
    */
   private boolean refreshPending;
   private String statusText;
   private MenuItem refreshMenuItem;
   /**
    * List scroll state taken from the bundle in onRestoreInstanceState and applied once in the
    * next onResume.
    */
   private Parcelable savedListState;
   Playlist playlist;
   /**
    * Added to list row positions to get playlist indices in the click, context-menu and
    * menu-building code.
    */
   private int playlistOffset;
   /**
    * One-shot request for refreshListAdapter to start track 0. onCreate clears it, and so does the
    * first refresh that finds both a playlist and the service.
    */
   boolean autoPlayPending;
   /**
    * Set through audioServiceConnection; every use checks it for null.
    */
   AudioService audioService;
   /**
    * serviceBound and serviceBinding together stop a second bindService call while a bind is done
    * or pending; onStop unbinds when either is set and clears both.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   private boolean shareMenuEnabled = true;
   TextView currentTimeText;
   SeekBar progressSeekBar;
   private boolean shareActionEnabled = false;
   /**
    * A single toast reused by setRepeatMode, so quick repeat toggles replace its text instead of
    * queueing new toasts.
    */
   private Toast statusToast = null;
   private boolean alarmMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean ringtoneMenuEnabled = false;
   /**
    * The same pair of bind guards as serviceBound and serviceBinding, here for the cache service.
    */
   private boolean audioCacheBinding;
   boolean audioCacheBound;
   CacheStore pendingPlaylistEntry;
   /**
    * The bound cache service; it is also passed to the list adapter as its cache store.
    */
   AudioCacheService audioCacheService;
   /**
    * The latest load task; onStop cancels it, and the cache receiver replaces it on a LOADED
    * broadcast.
    */
   PlaylistLoadTask playlistLoadTask;
   boolean serviceStartPending = false;
   /**
    * Each receiver field is non-null only while registered: onStart registers a receiver when its
    * field is null, and onStop unregisters it and nulls the field.
    */
   private Podcast12040$AudioServiceReceiver audioServiceReceiver;
   private Podcast12040$AudioCacheServiceReceiver audioCacheReceiver;
   private Podcast12040$SetRingtoneReceiver setRingtoneReceiver;
   private Podcast12040$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Lets onPrepareDialog post dialog runnables to run later on the main thread instead of during
    * dialog preparation.
    */
   private final Handler mainHandler = new Handler();
   private TextView trackTitleText;
   /**
    * The track-info fields are saved in onSaveInstanceState, restored in onCreate and shown by
    * dialog 2 in onPrepareDialog.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private View trackInfoView;
   /**
    * The item whose details dialog 3 fetches; a non-null value after recreation makes onCreate
    * load the playlist with a zero max age.
    */
   AudioItem trackInfoItem;
   TrackInfoTask trackInfoTask;
   /**
    * True while the track-info dialog is shown. It enables the dialog 2 fill-in and the scroll
    * save, and like trackInfoItem it forces a zero max age on reload.
    */
   boolean showingTrackInfo;
   private ImageView frostingImage;
   private int lastRotation = -1;

   /**
    * The same connection object has to be passed to bindService and unbindService, so
    * bindAudioService and playTrack bind with it and onStop unbinds with it.
    */
   private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);

   /**
    * Starts SetRingtoneService for the playlist item at position after a chain of checks, each of
    * which stops with a toast: external storage mounted, a playlist present, a valid index, an
    * item that is not a live stream and, for ringtone type 1, a telephony device. The outcome
    * comes back to SetRingtoneReceiver as a RINGTONE_SET or ERROR broadcast.
    */
   private void setAsRingtone(int position, int ringtoneType) {
      String externalStorageState = Environment.getExternalStorageState();
      if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.ringtoneTypeName(ringtoneType)}), 1).show();
      } else if (this.playlist != null) {
         AudioItem audioItem;
         // An out-of-range position yields a null item and the "could not get selected item" toast
         // instead of a call to getItem.
         if (this.playlist.isValidIndex(position)) {
            audioItem = this.playlist.getItem(position);
         } else {
            audioItem = null;
         }

         if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
               Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.ringtoneTypeName(ringtoneType)}), 1).show();
            } else {
               TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
               // A missing TelephonyManager counts as telephony. Only a reported phone type of 0
               // marks a device without a phone, which blocks type 1 but still allows notification
               // (2) and alarm (4) sounds.
               boolean isTelephony = telephonyManager == null || telephonyManager.getPhoneType() != 0;
               if (!isTelephony && ringtoneType == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                  setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", audioItem);
                  setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  this.startService(setRingtoneIntent);
               }
            }
         } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Maps the type codes used by onContextItemSelected to display names: 1 ringtone, 2
    * notification sound, 4 alarm sound. Any other value, 3 included, throws
    * IllegalArgumentException, so callers may pass only these three.
    */
   private String ringtoneTypeName(int type) {
      switch(type) {
      case 1:
         return this.getString(R.string.ringtone);
      case 2:
         return this.getString(R.string.notification_sound);
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      case 4:
         return this.getString(R.string.alarm_sound);
      }
   }

   /**
    * Saves the list scroll position as the first visible row plus that row's pixel offset, which
    * refreshListAdapter reads back through setSelectionFromTop. Example: row 7 scrolled 40 pixels
    * above the top saves listIndex 7 and listTop -40; with no child views the offset is 0.
    */
   private void savePlaybackState() {
      int index = this.getListView().getFirstVisiblePosition();
      int top;
      if (this.getListView().getChildAt(0) == null) {
         top = 0;
      } else {
         top = this.getListView().getChildAt(0).getTop();
      }

      SharedPreferences prefs = this.getPreferences(0);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (this.playlist != null) {
               // Playback state and current track are written only when a playlist exists;
               // otherwise the earlier values stay in the preferences.
               editor.putString("playerState", this.playlist.getPlaybackState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            // commit writes synchronously, so the values are stored before this method returns.
            editor.commit();
         }
      }

   }

   /**
    * The refresh item exists only after onCreateOptionsMenu, which may run after a refresh has
    * started; when it is missing, the request is parked in refreshPending and replayed there.
    */
   private void showRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.refreshPending = false;
      } else {
         this.refreshPending = true;
      }

   }

   /**
    * Clears both the spinner and any parked request, so a later menu build does not show a stale
    * spinner.
    */
   final void hideRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView((View)null);
      }

      this.refreshPending = false;
   }

   /**
    * The manager takes the playlist from the static slot rather than from the intent, so the slot
    * is set before the service starts; the receiver takes no action on the PLAYLIST_SAVED reply.
    */
   final void savePlaylist() {
      Intent msgIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.SAVE", null, this, Podcast12040_PlaylistManager.class);
      msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12040_playlist.json");
      Podcast12040_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(msgIntent);
   }

   /**
    * Sends maxAgeMillisecs with the load request; the reply is PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED, and on the latter the receiver calls expandPlaylist. Callers pass 0 when
    * track info is pending, and otherwise 86,400,000 ms, which is 24 hours.
    */
   private void loadPlaylist(long maxAgeMillisecs) {
      Intent msgIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.LOAD", null, this, Podcast12040_PlaylistManager.class);
      msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12040_playlist.json");
      msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
      this.startService(msgIntent);
   }

   /**
    * Builds an empty playlist shell with this podcast's name, manual advance, the current shuffle
    * mode and repeat off. It places the shell in the manager's static slot and asks the manager to
    * fill it from the four resource arrays and save it afterwards. The result comes back as
    * PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs in the meantime.
    */
   final void expandPlaylist() {
      Intent msgIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast12040_PlaylistManager.class);
      Playlist expandingPlaylist = (new PlaylistBuilder(this)).setName("Podcast12040/podcast_playlist_466740_341420_12040").setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12040_Episode").build();
      // If the builder returns null, nothing is sent: a toast appears and the list is redrawn with
      // the existing playlist.
      if (expandingPlaylist != null) {
         Podcast12040_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12040_track_files);
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12040_track_titles);
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12040_track_descriptions);
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12040_track_types);
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12040_playlist.json");
         msgIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(msgIntent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshListAdapter(this.getListView());
      }

   }

   /**
    * Creates the PlaylistAdapter on the first call; later calls only swap in the current playlist
    * and, when bound, the cache service, so one adapter serves the activity. A null listView makes
    * the whole method do nothing.
    */
   void refreshListAdapter(ListView listView) {
      if (listView != null) {
         if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast12040));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(this.playlist);
               if (this.audioCacheService != null) {
                  adapter.setCacheStore(this.audioCacheService);
               }
            }
         }

         // Restores the scroll saved by savePlaybackState; with no saved values the list starts at
         // row 0, offset 0.
         SharedPreferences prefs = this.getPreferences(0);
         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
         }

         if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
            boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // && binds tighter than ||, so track 0 starts when the service is stopped, or when it
            // is paused on some other playlist; a pause on this playlist is left alone.
            if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
               this.playTrack(0);
            }

            // Cleared whether or not playback started, so the auto-start is tried only once.
            this.autoPlayPending = false;
         }
      }

   }

   /**
    * The order is the activity's playlist, then the bound service, then SEQUENTIAL; in onCreate,
    * before anything is loaded or bound, the result is SEQUENTIAL.
    */
   final ShuffleMode getShuffleMode() {
      ShuffleMode shuffleMode = null;
      if (shuffleMode == null) {
         if (this.playlist != null) {
            shuffleMode = this.playlist.getShuffleMode();
         } else if (this.audioService != null) {
            shuffleMode = this.audioService.getShuffleMode();
         } else {
            shuffleMode = ShuffleMode.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   /**
    * Despite the name, this only checks that the bound service holds this playlist; playback state
    * is not examined, so a paused or stopped service also counts.
    */
   final boolean isCurrentPlaylistPlaying() {
      return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the path
    * the service maps the URI to.
    */
   final boolean isCachedFileAvailable(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
   }

   /**
    * Applies the mode to the service and the playlist, stores it as REPEAT_MODE in the preferences
    * file that onClick's repeat toggle reads, and shows message through the reused toast when it
    * is non-empty. The options-menu items pass null and so show no toast.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if (this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if (this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }

      SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0) {
         if (this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (this.statusToast != null) {
            this.statusToast.setText(message);
            this.statusToast.show();
         }
      }

   }

   /**
    * The text is kept in statusText so onSaveInstanceState can restore it. The title view is
    * looked up lazily, and onStop and playTrack drop the cached reference so the next call finds
    * the view again.
    */
   void setStatusText(String text) {
      this.statusText = text;
      if (this.trackTitleText == null) {
         this.trackTitleText = (TextView)this.findViewById(R.id.track_title);
      }

      if (this.trackTitleText != null) {
         this.trackTitleText.setText(text);
      }

   }

   /**
    * The time view is looked up lazily, as the audio service receiver does.
    */
   void setCurrentTimeText(String text) {
      if (this.currentTimeText == null) {
         this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
      }

      if (this.currentTimeText != null) {
         this.currentTimeText.setText(text);
      }

   }

   /**
    * Starts the task that checks the cache state of the playlist's items; onStop cancels it.
    */
   void startPlaylistLoad() {
      this.playlistLoadTask = new PlaylistLoadTask(this);
      this.playlistLoadTask.execute(new Void[0]);
   }

   /**
    * Builds "title (artist, album, date) uri" from the non-empty parts and wraps the result in the
    * listening_to string. For title T, artist A, album B and no date, the inner text is "T (A, B)
    * " followed by the URI. With no title only the URI is used, and a null item gives listening_to
    * with an empty string.
    */
   private String describeTrack(AudioItem item) {
      StringBuilder builder = new StringBuilder();
      if (item != null) {
         String title = item.getTitle();
         if (title != null && title.length() > 0) {
            builder.append(title);
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getDate();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               builder.append(" (");
            }

            if (hasArtist) {
               builder.append(artist);
               if (hasAlbum) {
                  builder.append(", ").append(album);
               }

               if (hasYear) {
                  builder.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304));
               }
            } else if (hasAlbum) {
               builder.append(album);
               if (hasYear) {
                  builder.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304));
               }
            } else if (hasYear) {
               builder.append(DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304));
            }

            if (hasArtist || hasAlbum || hasYear) {
               builder.append(")");
            }

            if (builder.length() > 0) {
               builder.append(" ");
            }

            builder.append(item.getUri());
         } else {
            String filename = item.getUri();
            if (filename != null && filename.length() > 0) {
               builder.append(item.getUri());
            }
         }
      }

      return this.getString(R.string.listening_to, new Object[]{builder.toString()});
   }

   /**
    * Builds an ACTION_SEND text/plain intent. With an active service it uses the now-playing text,
    * skipped when empty or equal to the no_track string, plus the current item's URI. Otherwise it
    * describes the playlist's current track through describeTrack. If neither gives text, it falls
    * back to listening_to with the activity's title.
    */
   private Intent createShareIntent() {
      StringBuilder builder = new StringBuilder();
      if (this.audioService != null && this.audioService.isActive()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            builder.append(this.getString(R.string.listening_to, new Object[]{nowPlaying}));
         }

         AudioItem item = this.audioService.getCurrentItem();
         if (item != null) {
            if (builder.length() > 0) {
               builder.append(" ");
            }

            builder.append(item.getUri());
         }
      } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         String currentTrackDescription = this.describeTrack(this.playlist.getCurrentItem());
         builder.append(currentTrackDescription);
      }

      String messageText;
      if (builder.length() == 0) {
         messageText = this.getString(R.string.listening_to, new Object[]{UiHelper.getActivityTitle(this, this.listPosition)});
      } else {
         messageText = builder.toString();
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", messageText);
      return intent;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      // listPosition starts at -1, so the activity index is looked up once per instance.
      if (this.listPosition == -1) {
         this.listPosition = UiHelper.getActivityIndex((Context)this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         UiHelper.setupActionBar(actionBar, false, sThemeHelper.getResourceId(this, "button_grid"));
         UiHelper.applyTheme(this, actionBar, this.listPosition);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      View frostingView = this.findViewById(R.id.background_frosting);
      if (frostingView != null) {
         frostingView.setBackgroundColor(2134061875);
      }

      boolean canGetTrackInfo = false;
      // Track-info fields and flags come back from the bundle written by onSaveInstanceState;
      // canGetTrackInfo is true when a fetch was pending or the dialog was open.
      if (savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         canGetTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if (this.statusText != null) {
            this.setStatusText(this.statusText);
         }

         this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      this.autoPlayPending = false;
      // While the manager is busy loading, no second request is made; the receiver registered in
      // onStart handles whatever it sends next.
      if (!Podcast12040_PlaylistManager.isLoading(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12040_track_types, R.array.Podcast12040_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // With pending or visible track info the max age is 0; otherwise it is 86,400,000 ms,
            // which is 24 hours.
            this.loadPlaylist(this.showingTrackInfo || canGetTrackInfo ? 0L : 86400000L);
         } else {
            // A non-expandable playlist is built synchronously from the resource arrays and shown
            // at once; getShuffleMode yields SEQUENTIAL here because neither a playlist nor a
            // service is set yet.
            this.playlist = (new PlaylistBuilder(this)).setName("Podcast12040/podcast_playlist_466740_341420_12040").loadTracks(this, R.array.Podcast12040_track_files, R.array.Podcast12040_track_titles, R.array.Podcast12040_track_descriptions, R.array.Podcast12040_track_types).setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12040_Episode").build();
            this.refreshListAdapter(listView);
         }
      } else {
         // On a fresh launch while the manager is busy, the expandable flags are worked out again;
         // after recreation they were already restored from the bundle.
         if (savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12040_track_types, R.array.Podcast12040_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         // A running expansion gets its spinner back; since the menu may not exist yet,
         // showRefreshProgress may only park the request.
         if (Podcast12040_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      this.setVolumeControlStream(3);
      LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ThemeHelper2.apply(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if (display != null) {
         this.lastRotation = display.getRotation();
      }

   }

   /**
    * After a restart, an expandable playlist is refreshed according to the manager's last status:
    * EXPANDED runs the expansion again, SAVED reloads with the 24-hour max age, and any other
    * status does nothing.
    */
   protected void onRestart() {
      super.onRestart();
      if (this.playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Podcast12040_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      UiHelper.updateActionBar(this.getSupportActionBar(), this.listPosition);
      this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);
      this.bindAudioService();
      // Binds the cache service once; the flag is set before bindService so a repeated onStart
      // before the connection arrives does not bind twice.
      if (!this.audioCacheBound && !this.audioCacheBinding) {
         this.audioCacheBinding = true;
         this.bindService(new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, 1);
      }

      IntentFilter intentFilter;
      // Each receiver is registered only when its field is null, and onStop unregisters and nulls
      // it, so each start and stop pair registers every receiver exactly once.
      if (this.audioCacheReceiver == null) {
         intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.audioCacheReceiver = new Podcast12040$AudioCacheServiceReceiver(this);
         if (this.audioCacheReceiver != null) {
            this.registerReceiver(this.audioCacheReceiver, intentFilter);
         }
      }

      if (this.audioServiceReceiver == null) {
         intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Podcast12040$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, intentFilter);
         }
      }

      if (this.setRingtoneReceiver == null) {
         intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Podcast12040$SetRingtoneReceiver(this);
         if (this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, intentFilter);
         }
      }

      if (this.playlistManagerReceiver == null) {
         intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Podcast12040$PlaylistManagerReceiver(this);
         if (this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, intentFilter);
         }
      }

   }

   /**
    * Binds with PLAYER_TYPE 2, the same extra the play intents carry; serviceBinding is set first
    * so calls made before the connection completes do not bind again.
    */
   final void bindAudioService() {
      if (!this.serviceBound && !this.serviceBinding) {
         this.serviceBinding = true;
         Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
         this.bindService(intent, this.audioServiceConnection, 1);
      }

   }

   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved on every stop unless the manager is already saving.
      if (this.playlistExpandable && !Podcast12040_PlaylistManager.isSaving(this)) {
         this.savePlaylist();
      }

      // The load task is cancelled and forgotten; a LOADED broadcast or startPlaylistLoad creates
      // a new one later.
      if (this.playlistLoadTask != null) {
         this.playlistLoadTask.cancel(true);
         this.playlistLoadTask = null;
      }

      if (this.serviceBound || this.serviceBinding) {
         this.unbindService(this.audioServiceConnection);
         this.serviceBound = false;
         this.serviceBinding = false;
      }

      // The adapter loses its cache store before the cache service is unbound; refreshListAdapter
      // sets it again when called while the service is bound.
      PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore(null);
      }

      if (this.audioCacheBound || this.audioCacheBinding) {
         this.unbindService(this.audioCacheConnection);
         this.audioCacheBound = false;
         this.audioCacheBinding = false;
      }

      if (this.audioCacheReceiver != null) {
         this.unregisterReceiver(this.audioCacheReceiver);
         this.audioCacheReceiver = null;
      }

      if (this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if (this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if (this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // View references are dropped, so the next setStatusText looks the title view up again.
      this.trackTitleText = null;
      this.progressSeekBar = null;
      this.hideRefreshProgress();
      LifecycleHelper.onStop(this);
   }

   /**
    * Cancels any pending track-info fetch and drops the references to the info item, the audio
    * service and the frosting image and its drawables.
    */
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      AudioService localService = this.audioService;
      if (this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }

      this.trackInfoItem = null;
      this.audioService = null;
      if (this.frostingImage != null) {
         this.frostingImage.setImageDrawable(null);
         this.frostingImage.setBackgroundDrawable(null);
         this.frostingImage = null;
      }

   }

   protected void onUserLeaveHint() {
      AudioService localService = this.audioService;
   }

   Runnable statusUpdater = new ProgressUpdateRunnable2(this);

   /**
    * The same connection object is used for the cache service's bindService in onStart and its
    * unbindService in onStop.
    */
   private ServiceConnection audioCacheConnection = new CacheServiceConnection4(this);
   /**
    * Saves scroll and playback state on every pause, for refreshListAdapter to restore later.
    */
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      this.savePlaybackState();
      this.retainingInstance = false;
   }

   protected void onResume() {
      super.onResume();
      // The saved list state is applied once and then dropped, so later resumes without recreation
      // keep the user's current scroll.
      if (this.savedListState != null) {
         this.getListView().onRestoreInstanceState(this.savedListState);
         this.savedListState = null;
      }

      LifecycleHelper.onResume(this);
   }

   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.savedListState = savedInstanceState.getParcelable("listState");
   }

   /**
    * The keys written here have to match those read back in onCreate and onRestoreInstanceState.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.savedListState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.savedListState);
      if (this.trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
      }

      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      View scrollView;
      // The scroll offset is saved only while the info dialog is open; otherwise onCreate reads
      // the default 0.
      if (this.showingTrackInfo && this.trackInfoView != null) {
         scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * retainingInstance is set true here and reset to false in onPause.
    */
   public Object onRetainNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Maps option ids to actions; an item not handled here goes to UiHelper.handleMenuItem and then
    * to super, and the method returns true if any of them handled it.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean processed = false;
      switch(item.getItemId()) {
      case R.id.stop:
         if (this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }

         processed = true;
         break;
      case R.id.preferences:
         this.startActivity(new Intent(this, PodcastPreferences.class));
         processed = true;
         break;
      // The scroll position is saved before the expansion, so refreshListAdapter can put the list
      // back in place when the new playlist arrives.
      case R.id.refresh:
         this.savePlaybackState();
         this.expandPlaylist();
         processed = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         processed = true;
         break;
      case R.id.shuffle_mode_off: {
         ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
         break;
      }
      case R.id.shuffle_mode_on: {
         ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
         break;
      }
      // The repeat items act only with a playlist loaded; without one they fall through to
      // UiHelper and super.
      case R.id.repeat_mode_off:
         if (this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            processed = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            processed = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            processed = true;
         }
         break;
      // Opens the episode screen for the current track only when the service holds this playlist
      // and a track is current; the intent carries just the index, and the playlist goes through
      // the manager's static slot.
      case R.id.goto_current_track:
         if (this.playlist != null && this.audioService != null) {
            boolean currentPlaylistPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            int currentTrackIndex = this.playlist.getCurrentIndex();
            if (currentPlaylistPlaying && currentTrackIndex != -1) {
               Intent intent = new Intent(this, Podcast12040_Episode.class);
               intent.addFlags(67108864);
               intent.putExtra("TRACK_INDEX", currentTrackIndex);
               Podcast12040_PlaylistManager.setCurrentPlaylist(this.playlist);
               this.startActivity(intent);
            } else {
               Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         }

         processed = true;
      }

      if (!processed && !UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
         return false;
      } else {
         return true;
      }
   }

   public boolean onCreateOptionsMenu(Menu powerMenu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_list_options_menu, powerMenu);
      MenuItem item;
      // The share item gets a ShareActionProvider with a share intent built now, or is removed
      // when shareActionEnabled is false.
      if (this.shareActionEnabled) {
         item = powerMenu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
            if (provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         powerMenu.removeItem(R.id.share);
      }

      UiHelper.addCommonMenuItems(inflater, powerMenu, true);
      // The refresh item is kept, and its reference stored for the spinner, only when
      // needRefreshAction is set; a request parked in refreshPending is replayed here.
      if (this.needRefreshAction) {
         this.refreshMenuItem = powerMenu.findItem(R.id.refresh);
         if (this.refreshPending) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         powerMenu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(powerMenu);
   }

   public boolean onPrepareOptionsMenu(Menu powerMenu) {
      // goto_current_track is shown under the same condition that onOptionsItemSelected checks
      // before opening it.
      MenuItem item = powerMenu.findItem(R.id.goto_current_track);
      if (item != null) {
         if (this.playlist != null && this.audioService != null) {
            boolean currentPlaylistPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            int currentTrackIndex = this.playlist.getCurrentIndex();
            item.setVisible(currentPlaylistPlaying && currentTrackIndex != -1);
         } else {
            item.setVisible(false);
         }
      }

      return super.onPrepareOptionsMenu(powerMenu);
   }

   /**
    * Row position plus playlistOffset gives the playlist index passed to the episode screen; the
    * playlist goes through the manager's static slot, and the start is handed to
    * LifecycleHelper.runDeferred.
    */
   protected void onListItemClick(ListView listView, View titleText, int position, long id) {
      int trackIndex = position + this.playlistOffset;
      if (trackIndex >= 0) {
         Intent intent = new Intent(this, Podcast12040_Episode.class);
         intent.addFlags(67108864);
         intent.putExtra("TRACK_INDEX", trackIndex);
         Podcast12040_PlaylistManager.setCurrentPlaylist(this.playlist);
         LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
      }

      super.onListItemClick(listView, titleText, position, id);
   }

   /**
    * onCreateContextMenu adds each item with its action code as the group and the list row
    * position as the item id. Here the id is turned back into a playlist index by adding
    * playlistOffset, and the group selects the action. An id of -1 and groups without an action go
    * to super; every handled group returns true.
    */
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean selectHandled;
      int index = item.getItemId();
      if (index != -1) {
         index += this.playlistOffset;
         switch(item.getGroupId()) {
         // Groups 1 to 3 map to ringtone types 1, 2 and 4, and each acts only when its matching
         // menu flag is set.
         case 1:
            if (this.ringtoneMenuEnabled) {
               this.setAsRingtone(index, 1);
            }
            break;
         case 2:
            if (this.notificationMenuEnabled) {
               this.setAsRingtone(index, 2);
            }
            break;
         case 3:
            if (this.alarmMenuEnabled) {
               this.setAsRingtone(index, 4);
            }
            break;
         case 4:
            // Shares one track as ACTION_SEND text/plain with describeTrack's text; a missing
            // playlist or item gives a toast instead.
            if (this.shareMenuEnabled) {
               Intent intent = null;
               if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(index);
                  if (audioItem != null) {
                     String currentTrackDescription = this.describeTrack(audioItem);
                     String messageText;
                     if (currentTrackDescription.length() == 0) {
                        messageText = this.getString(R.string.listening_to, new Object[]{UiHelper.getActivityTitle(this, this.listPosition)});
                     } else {
                        messageText = currentTrackDescription;
                     }

                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", messageText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if (intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         case 5:
         case 7:
         case 8:
         case 9:
         case 10:
         case 20:
         default:
            return super.onContextItemSelected(item);
         // The item is stored and progress dialog 3 is shown; onPrepareDialog for id 3 starts the
         // fetch for trackInfoItem.
         case 6:
            if (this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if (audioItem != null) {
                  audioItem.getTrackType().isLiveStream();
                  this.trackInfoItem = audioItem;
                  this.showDialog(3);
               }
            }
            break;
         // Download and play: with the cache service bound the call goes straight to it. Otherwise
         // a DOWNLOAD intent with AUTOPLAY true starts the service, and the cache receiver starts
         // playback when DOWNLOADED or ALREADY_IN_CACHE comes back. Non-remote items and live
         // streams are skipped.
         case 11:
            if (this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.download(audioItem.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
               }
            }
            break;
         // The same as group 11, but with AUTOPLAY false on the intent path and the last flag
         // false on the bound path.
         case 12:
            if (this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.download(audioItem.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            break;
         // Cancelling needs the bound cache service; without it nothing happens.
         case 13:
            if (this.playlist != null && this.audioCacheService != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if (audioItem != null) {
                  this.audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            break;
         // Groups 14 (stream) and 15 (play) both go through playTrack with the playlist index.
         case 14:
            this.playTrack(index);
            break;
         case 15:
            this.playTrack(index);
            break;
         // Pause, and stop below, act only when the row is the current track of the playlist the
         // service holds.
         case 16:
            if (this.audioService != null && this.playlist != null) {
               boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
               if (isCurrentPlaylist) {
                  this.audioService.refreshPlaylist();
                  this.audioService.setActive(true);
                  this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
               }
            }
            break;
         case 17:
            if (this.audioService != null && this.playlist != null) {
               boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
               if (isCurrentPlaylist) {
                  this.audioService.refreshPlaylist();
                  this.audioService.setActive(true);
                  this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
               }
            }
            break;
         // Rewind seeks the service to 0 when the row is the current track. In both cases the
         // cache store's saved position for the URI is set to 0, which playTrack later passes as
         // SEEK_TO. The list is redrawn only when something changed; with the cache service
         // unbound, a non-current row changes nothing.
         case 18:
            if (this.audioService != null && this.playlist != null) {
               boolean refreshAdapter = false;
               boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
               if (isCurrentPlaylist) {
                  this.audioService.refreshPlaylist();
                  this.audioService.setActive(true);
                  this.audioService.seekTo(0);
                  if (this.audioCacheService != null) {
                     this.audioCacheService.putInt(this.playlist.getUriAt(index), 0);
                  }

                  refreshAdapter = true;
               } else if (this.audioCacheService != null) {
                  this.audioCacheService.putInt(this.playlist.getUriAt(index), 0);
                  refreshAdapter = true;
               }

               if (refreshAdapter) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // Deletes the cached file, directly or through a DELETE intent; the cache receiver then
         // shows a toast when the URI belongs to this playlist.
         case 19:
            if (this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if (audioItem != null) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.deleteCached(audioItem.getUri());
                  } else {
                     Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                     this.startService(intent);
                  }
               }
            }
         }

         selectHandled = true;
      } else {
         selectHandled = super.onContextItemSelected(item);
      }

      return selectHandled;
   }

   /**
    * Builds the row's menu, adding each item with its action code as the group and the list
    * position as the id, as onContextItemSelected expects. An invalid index adds nothing beyond
    * the superclass's items, and without a bound cache service only the share item can appear.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int index = info.position + this.playlistOffset;
      if (this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem audioItem = this.playlist.getItem(index);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (this.audioCacheService != null) {
            // Remote items that are not local and not yet ready in the cache get download, cancel
            // and stream choices; all other items take the else branch below.
            if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !this.audioCacheService.isReady(audioItem.getUri())) {
               if (sDebugEnabled) {
                  boolean canDownload = true;
                  if (this.audioCacheService != null) {
                     CacheStatus itemStatus = this.audioCacheService.getItemState(audioItem.getUri());
                     // Download items appear only when sDebugEnabled is set and the item is not
                     // queued, downloading, downloaded or playing; "download and play" is also
                     // hidden while the item streams.
                     canDownload = itemStatus != CacheStatus.QUEUED && itemStatus != CacheStatus.DOWNLOADING && itemStatus != CacheStatus.DOWNLOADED && itemStatus != CacheStatus.PLAYING;
                  }

                  if (canDownload) {
                     if (this.audioCacheService.getItemState(audioItem.getUri()) != CacheStatus.STREAMING) {
                        menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                     }

                     menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                  }
               }

               boolean inProgress = false;
               if (this.audioCacheService != null) {
                  if (this.audioCacheService.getItemState(audioItem.getUri()) == CacheStatus.DOWNLOADING) {
                     inProgress = true;
                  } else {
                     inProgress = false;
                  }
               }

               if (inProgress) {
                  menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
               }

               boolean canStream = true;
               if (this.audioCacheService != null) {
                  CacheStatus itemStatus = this.audioCacheService.getItemState(audioItem.getUri());
                  // Stream is offered unless the item is already streaming, downloading,
                  // downloaded or playing.
                  canStream = itemStatus != CacheStatus.STREAMING && itemStatus != CacheStatus.DOWNLOADING && itemStatus != CacheStatus.DOWNLOADED && itemStatus != CacheStatus.PLAYING;
               }

               if (canStream) {
                  menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
               }

               boolean isCurrentPlaylist = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
               if (isCurrentPlaylist && this.audioService.isPlaying()) {
                  menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
               }

               // For the track the service is on, stop depends on the service being playing or
               // paused, and rewind needs a position above 0; for other rows, rewind appears when
               // the cache store holds a saved position above 0.
               if (isCurrentPlaylist && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                  menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                  if (this.audioService != null && this.audioService.getPosition() > 0) {
                     menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                  }
               } else if (this.audioCacheService.getInt(audioItem.getUri()) > 0) {
                  menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }
            } else {
               boolean isCurrentPlaylist = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
               // This branch reads the playlist's own playback state rather than asking the
               // service. Play is hidden only for the current track while Playing, pause appears
               // while Playing or Preparing, and stop appears whenever the state is not Stopped.
               PlaybackState playerState = this.playlist.getPlaybackState();
               if (!isCurrentPlaylist || playerState != PlaybackState.Playing) {
                  menu.add(15, info.position, 0, R.string.audio_context_menu_play);
               }

               if (isCurrentPlaylist) {
                  if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
                     menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                  }

                  if (playerState != PlaybackState.Stopped) {
                     menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                  }

                  if (this.audioService != null && this.audioService.getPosition() > 0) {
                     menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                  }
               } else if (this.audioCacheService.getInt(audioItem.getUri()) > 0) {
                  menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }

               // Delete is offered only once the cache service reports the item as ready.
               if (audioItem != null && this.audioCacheService.isReady(audioItem.getUri())) {
                  menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
               }
            }
         }

         // Share appears for any valid row, even when the cache service is not bound.
         if (this.shareMenuEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Dialog ids: 0 is the about box, 2 the track-info view and 3 an indeterminate progress dialog
    * shown while info is fetched; 1 and any other id go to super.
    */
   protected Dialog onCreateDialog(int id) {
      switch(id) {
      case 0:
         return AboutDialogHelper.createAboutDialog(this);
      case 1:
      default:
         return super.onCreateDialog(id);
      case 2:
         // trackInfoView is kept in a field because onPrepareDialog fills it and
         // onSaveInstanceState reads its scroll offset.
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         return (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
      case 3:
         ProgressDialog dialog = new ProgressDialog(this);
         dialog.setMessage(this.getString(R.string.getting_track_info));
         dialog.setIndeterminate(true);
         dialog.setOnCancelListener(new TaskCancelListener(this));
         return dialog;
      }
   }

   /**
    * For id 2 this fills the info view from the trackInfo fields; for id 3 it starts the task that
    * fetches them.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      TextView textView;
      View headerView;
      View underlineView;
      if (id == 2) {
         // Filled only while showingTrackInfo is set and the view exists. In each of the five
         // sections below, heading, underline and text are shown when the value is non-empty and
         // all three are hidden otherwise; only the title falls back to the track_has_no_title
         // string.
         if (this.showingTrackInfo && this.trackInfoView != null) {
            textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  textView.setText(this.trackInfoTitle);
               } else {
                  textView.setText(this.getString(R.string.track_has_no_title));
               }
            }

            headerView = this.trackInfoView.findViewById(R.id.artist_heading);
            underlineView = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.VISIBLE);
               }

               if (artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.GONE);
               }

               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            headerView = this.trackInfoView.findViewById(R.id.album_heading);
            underlineView = this.trackInfoView.findViewById(R.id.album_line);
            TextView androidAlbumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.VISIBLE);
               }

               if (androidAlbumText != null) {
                  androidAlbumText.setText(this.trackInfoAlbum);
                  androidAlbumText.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.GONE);
               }

               if (androidAlbumText != null) {
                  androidAlbumText.setVisibility(View.GONE);
               }
            }

            headerView = this.trackInfoView.findViewById(R.id.year_heading);
            underlineView = this.trackInfoView.findViewById(R.id.year_line);
            TextView androidYearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.VISIBLE);
               }

               if (androidYearText != null) {
                  androidYearText.setText(this.trackInfoYear);
                  androidYearText.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.GONE);
               }

               if (androidYearText != null) {
                  androidYearText.setVisibility(View.GONE);
               }
            }

            headerView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            underlineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.VISIBLE);
               }

               if (shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.GONE);
               }

               if (shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            headerView = this.trackInfoView.findViewById(R.id.description_heading);
            underlineView = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.VISIBLE);
               }

               if (descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scroll restore is posted to the scroll view's queue, so it runs after this
                  // method returns rather than during it.
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                  }
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }

               if (underlineView != null) {
                  underlineView.setVisibility(View.GONE);
               }

               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == 3) {
         // Chooses a fetch task by the kind of item. Live streams use StreamTrackInfoTask on the
         // URI, packaged assets use MetadataTask on an opened asset descriptor, and other items
         // use FileInfoTask on the URI. The task is kept in trackInfoTask so onDestroy can cancel
         // it.
         AudioItem item = this.trackInfoItem;
         if (item != null) {
            if (item.getTrackType().isLiveStream()) {
               this.trackInfoItem = item;
               StreamTrackInfoTask streamTask = new StreamTrackInfoTask(new StreamInfoCallbackTask(this, item));
               this.trackInfoTask = streamTask;
               streamTask.execute(new String[]{item.getUri()});
            } else {
               this.trackInfoItem = item;
               TrackInfoCallbackTask trackInfoCallback = new TrackInfoCallbackTask(this, item);
               if (item.isAsset()) {
                  MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
                  this.trackInfoTask = metadataTask;

                  try {
                     String filename = item.getUri();
                     String folder = this.playlist.getFolder();
                     // Asset names are joined to a non-empty playlist folder: folder "audio" and
                     // URI "ep1.mp3" open "audio/ep1.mp3", while a null or empty folder opens
                     // "ep1.mp3" as it is.
                     if (folder != null && !"".equals(folder)) {
                        filename = folder + "/" + filename;
                     }

                     metadataTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(filename)});
                  } catch (IOException e) {
                     // If the asset cannot be opened, the pending task and item are cleared and
                     // ResetDialogRunnable is posted with the item through mainHandler.
                     e.printStackTrace();
                     this.trackInfoTask = null;
                     this.trackInfoItem = null;
                     if (this.mainHandler != null) {
                        this.mainHandler.post(new ResetDialogRunnable(this, item));
                     }
                  }
               } else {
                  FileInfoTask fileInfoTask = new FileInfoTask(trackInfoCallback);
                  this.trackInfoTask = fileInfoTask;
                  fileInfoTask.execute(new String[]{item.getUri()});
               }
            }
         } else if (this.mainHandler != null) {
            // With no item to fetch, the failure runnable is posted rather than run inline.
            this.mainHandler.post(new Podcast12040UnableToGetInfoRunnable(this));
         }
      }

   }

   private DelayedRunner trackInfoLoader = new DelayedRunner(new IndicatorBlinkRunnable(this));

   /**
    * Makes position the playlist's current index, hands the playlist to the service and starts its
    * play action with TRACK_INDEX. When the cache service is bound, it adds SEEK_TO with the
    * stored resume position if that is 0 or more. The item is read from the list adapter at the
    * same position, and nothing is sent when the item or the service is null.
    */
   final void playTrack(int position) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }

      AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(position);
      if (audioItem != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refreshPlaylist();
         this.audioService.setActive(true);
         Intent playTrackIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         playTrackIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
         int resumePosition = 0;
         if (this.audioCacheService != null) {
            resumePosition = this.audioCacheService.getInt(audioItem.getUri());
            if (resumePosition >= 0) {
               playTrackIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", resumePosition);
            }
         }

         this.startService(playTrackIntent);
         // Dropping the title view reference makes setStatusText look it up again.
         this.trackTitleText = null;
         // When not bound, the play intent itself is used for binding, and serviceBinding is set
         // so bindAudioService does not bind a second time.
         if (!this.serviceBound) {
            this.serviceBinding = true;
            this.bindService(playTrackIntent, this.audioServiceConnection, 1);
         }
      }

   }

   // Hands a newly loaded playlist to the audio service, keeping the track it is on selected.
   final void updateServicePlaylist(Playlist newPlaylist) {
      if (this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.logDebugInfo();
            // When the service holds another playlist object, its current track is carried over
            // only if it is the same playlist; a different playlist ends the method here, and the
            // service keeps it.
            if (servicePlaylist != this.playlist) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }

               int trackIndex = servicePlaylist.getCurrentIndex();
               // The service's index is copied as it is when it still points at the item being
               // played. Only when it is -1 or points elsewhere is the playing item looked up in
               // the new playlist, first as an item and then by URI. Example: index -1 with the
               // played URI at row 4 of the new list gives 4.
               if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                  AudioItem currentAudioItem = this.audioService.getCurrentItem();
                  if (currentAudioItem != null) {
                     trackIndex = newPlaylist.indexOfItem(currentAudioItem);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                     }
                  } else {
                     trackIndex = -1;
                  }
               }

               // An index that is not valid for the new playlist, -1 included, leaves the new
               // playlist's current index unchanged.
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }

            // The service's playback state is copied onto the new playlist before the service
            // receives it.
            newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
         }

         this.audioService.setPlaylist(newPlaylist);
         this.audioService.refreshPlaylist();
      }

   }

   public void onClick(View view) {
      if (view != null) {
         int buttonId = view.getId();
         if (buttonId == R.id.play) {
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refreshPlaylist();
               Intent startPlayIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               // Play starts at the playlist's current index, or at 0 when there is no playlist.
               startPlayIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               startPlayIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
               this.startService(startPlayIntent);
            }
         } else if (buttonId == R.id.pause) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if (buttonId == R.id.stop) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if (buttonId == R.id.prev) {
            // Previous and next go to the service only when it holds this playlist; otherwise only
            // the local selection moves and the list is redrawn, with nothing played.
            if (this.isCurrentPlaylistPlaying()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (buttonId == R.id.next) {
            if (this.isCurrentPlaylistPlaying()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.moveToNext(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (buttonId == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE based on getShuffleMode and is
            // applied to the activity's playlist only; the service and the preferences are not
            // changed, and without a playlist no toast appears.
            ShuffleMode shuffleMode = this.getShuffleMode();
            String message;
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
               shuffleMode = ShuffleMode.SHUFFLE;
               message = this.getString(R.string.audio_shuffle_is_on);
            } else {
               shuffleMode = ShuffleMode.SEQUENTIAL;
               message = this.getString(R.string.audio_shuffle_is_off);
            }
            if (playlist != null) {
               playlist.setShuffleMode(shuffleMode);
               Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
         } else if (buttonId == R.id.indicator_repeat_box) {
            SharedPreferences repeatPrefs = this.getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
            // Repeat cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
            // from OFF when nothing is stored; for example, a stored ONE_TRACK becomes ALL_TRACKS
            // with the "repeating all songs" toast. RepeatMode.valueOf throws
            // IllegalArgumentException for a stored name that is not a constant.
            RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

            switch(repeatMode) {
            case OFF:
               repeatMode = RepeatMode.ONE_TRACK;
               this.setRepeatMode(repeatMode, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               repeatMode = RepeatMode.ALL_TRACKS;
               this.setRepeatMode(repeatMode, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               repeatMode = RepeatMode.OFF;
               this.setRepeatMode(repeatMode, this.getString(R.string.repeat_is_off));
            }
         }
      }

   }
}
