/*
 * A list screen for a podcast playlist that works with two bound services, one for playback and
 * one for caching downloads, and with a playlist manager service that loads, expands and saves the
 * playlist in the background. onStart binds both services and registers four broadcast receivers,
 * and onStop undoes all of it, so receivers, bindings and the cache task live only between those
 * two calls. The playlist is either built at once from resource arrays or, when expandable,
 * arrives later through the manager's broadcasts, which pass it to attachPlaylist and refreshList.
 * Context menu entries, options menu items and on-screen buttons become service intents or direct
 * calls on the bound services. Track info is fetched by background tasks started from a progress
 * dialog and shown in a second dialog whose text survives recreation through the saved instance
 * state.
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

public class Podcast12035 extends SherlockListActivity implements View.OnClickListener {
  private static final String    PLAYLIST_FILENAME             = "Podcast12035_playlist.json";
  /**
   * Context menu group ids: onCreateContextMenu tags each entry with one of these as its group and
   * the list position as its item id, and onContextItemSelected switches on the group.
   */
  private static final int       RINGTONE_GROUP                = 1;
  private static final int       SHARE_GROUP                   = 4;
  private static final int       NOTIFICATION_GROUP            = 2;
  private static final int       ALARM_GROUP                   = 3;
  private static final int       INFO_GROUP                    = 6;
  private static final int       DOWNLOAD_AND_PLAY_GROUP       = 11;
  private static final int       DOWNLOAD_GROUP                = 12;

  private static final int       CANCEL_DOWNLOAD_GROUP         = 13;
  private static final int       STREAM_GROUP                  = 14;
  private static final int       PLAY_GROUP                    = 15;
  private static final int       PAUSE_GROUP                   = 16;
  private static final int       STOP_GROUP                    = 17;
  private static final int       REWIND_GROUP                  = 18;
  private static final int       DELETE_GROUP                  = 19;
  /**
   * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
   */
  private static final int    DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;

  private static final int DIALOG_GET_TRACK_INFO = 3;

  /**
   * -1 means the theme is not resolved yet. onCreate fills it in from UiHelper.getActivityIndex and
   * onStart reapplies it.
   */
  int actionBarTheme = -1;
  /**
   * Overwritten from the preferences in each onStart.
   */
  private PlayMode               playMode                      = PlayMode.STREAM;
  /**
   * One toast reused by setRepeat, so repeated repeat-mode changes replace its text instead of
   * stacking new toasts.
   */
  private Toast                  toast                         = null;
  /**
   * Bound cache service; it stays null until the cache connection supplies it, and callers here
   * check it for null first.
   */
  AudioCacheService              cacheService;
  boolean                        cacheBound;
  /**
   * Set as soon as bindService is called so a second onStart does not bind again; onStop unbinds
   * when either this or cacheBound is set.
   */
  private boolean                cacheBindPending;
  CacheStore                     cacheStore;
  /**
   * Bound playback service; onDestroy sets it back to null.
   */
  AudioService                   audioService;
  boolean                        audioBound                    = false;
  /**
   * Same guard as cacheBindPending, for the audio binding made by bindAudioService and playTrack.
   */
  private boolean                audioBindPending              = false;
  /**
   * Each of these three flags gates one ringtone action in onContextItemSelected before
   * setRingtone is called.
   */
  private boolean                ringtoneAllowed               = false;
  private boolean                notificationAllowed           = false;
  private boolean                alarmAllowed                  = false;
  /**
   * shareAllowed gates the Share context entry and its handling; shareMenuAllowed gates the
   * action-bar share provider in onCreateOptionsMenu.
   */
  private boolean                shareAllowed                  = true;
  private boolean                shareMenuAllowed              = false;
  /**
   * Added to a list position to get the playlist index, for context menus, clicks and menu
   * handling alike.
   */
  private int                    listOffset;
  Playlist                       playlist;
  /**
   * Created with the activity on the main thread; onPrepareDialog posts its result tasks through
   * it.
   */
  private final Handler          handler                       = new Handler();
  private DelayedRunner          playlistDelay                 = new DelayedRunner(new Podcast12035BlinkTask(this));
  /**
   * Cached track title view; onStop and playTrack set it to null so setTrackTitle looks the view
   * up again.
   */
  private TextView               trackTitleText;

  @Override
  protected void onStart() {
    super.onStart();
    //Lifecycle handlers
    LifecycleHelper.onStart(this);

    // Reapplies the action bar theme index resolved once in onCreate.
    UiHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

    //Gets default play mode from preferences
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    
    //Start and bind to Playback Services
    bindAudioService();
    if ( !cacheBound && !cacheBindPending ) {
      cacheBindPending = true;
      // BIND_AUTO_CREATE creates the cache service when it is not running; the result arrives
      // through cacheConnection.
      Intent o = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this, AudioCacheService.class);
      bindService(o, cacheConnection, Context.BIND_AUTO_CREATE);
    }
      
  //Register for background caching event
    if ( cacheReceiver == null ) {
      // Each receiver is created and registered only while its field is null, and onStop sets the
      // fields back to null, so there is one registration per start.
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
      
      // Adding the default category to the filter lets broadcasts that carry that category still
      // match.
      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast12035$AudioCacheServiceReceiver(this);
      if ( cacheReceiver != null ) {
        registerReceiver(cacheReceiver, cacheFilter);
      }
  
    }
    
    //Register for audio event broadcasts
    if ( audioReceiver == null ) {
      // Audio service events, handled by the audio receiver only while the service plays this
      // playlist.
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast12035$AudioServiceReceiver(this);
      if ( audioReceiver != null ) {
        registerReceiver(audioReceiver, audioFilter);
      }
    }

    if ( ringtoneReceiver == null ) {
      // Results of the ringtone service started by setRingtone.
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast12035$SetRingtoneReceiver(this);
      if ( ringtoneReceiver != null ) {
        registerReceiver(ringtoneReceiver, ringtoneFilter);
      }
    }

    if ( playlistReceiver == null ) {
      // Results of the LOAD, EXPAND and SAVE requests sent by loadPlaylist, expandPlaylist and
      // savePlaylist.
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Podcast12035$PlaylistManagerReceiver(this);
      if ( playlistReceiver != null ) {
        registerReceiver(playlistReceiver, playlistFilter);
      }
    }

  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // Managed playlists are saved on stop, except while the manager is already saving or
    // expanding.
    if ( expandable && !Podcast12035_PlaylistManager.isSavingOrExpanding(this) ) {
      savePlaylist();
    }    
    //Cleanup background caching activity
    if ( cacheTask != null ) {
      // Cancels the cache cleanup task and allows it to be interrupted.
      cacheTask.cancel(true);
      cacheTask = null;
    }
          
    //Clean up Audio Services
    if ( audioBound || audioBindPending ) {
      // Unbinding is needed once bindService has been called, even when the connection has not
      // arrived yet.
      unbindService(audioConnection);
      audioBound = false;
      audioBindPending = false;
    }
    // The adapter drops its cache store before the cache service is unbound; the cast relies on
    // refreshList having set a PlaylistAdapter.
    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    if ( adapter != null ) {
      adapter.setCacheStore(null);
    }
    if ( cacheBound || cacheBindPending ) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindPending = false;
    }
    
    //Unregister Receivers
    if ( cacheReceiver != null ) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    if ( audioReceiver != null ) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if ( ringtoneReceiver != null ) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if ( playlistReceiver != null ) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // The cached views are cleared; the audio receiver checks seekBar for null and setTrackTitle
    // looks its view up again.
    trackTitleText = null;
    seekBar = null;
    
    // Removes any spinner and clears progressWhenReady, so a recreated menu does not show it
    // again.
    hideExpanding();
    //lifecycle handler
    LifecycleHelper.onStop(this);
 
  }
  
  @Override
  protected void onPause() {
    //Lifecycle handler
    LifecycleHelper.onPause(this);
    
    super.onPause();
    
    // Stores the list scroll position and the playlist's playback state and current index in the
    // activity preferences.
    savePosition();    
    // onRetainNonConfigurationInstance sets this back to true when the activity is retained.
    retainingInstance = false;
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // The list state restored in onRestoreInstanceState is applied once and then dropped, so later
    // resumes keep the current scroll position.
    if ( listState != null ) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    
    //Lifecycle handler
    LifecycleHelper.onResume(this);
    
  }
  
  @Override
  protected void onRestart() {
    super.onRestart();
    
    // Only expandable lists depend on the manager; a list built from resources in onCreate needs
    // nothing here.
    if ( expandable ) {
      //Lifecycle handler
      LifecycleHelper.onRestart();
      
      PlaylistStatus status = Podcast12035_PlaylistManager.getStatus(this);
      // EXPANDED expands again; SAVED reloads the saved file with the one-day age limit; other
      // states are left alone.
      if ( status == PlaylistStatus.EXPANDED ) {
        expandPlaylist();
      } else if ( status == PlaylistStatus.SAVED ) {
        loadPlaylist(MAX_AGE_MS);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
  }
  
  private boolean       retainingInstance;
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Kept in the field as well, so onResume can apply it when the activity is not recreated.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(KEY_LIST_STATE, listState);

    // A pending item means a track info fetch was under way; onCreate uses its presence to pass 0
    // as the load age.
    if ( pendingItem != null ) {
      outState.putParcelable(KEY_GETTINGTRACKINFO, pendingItem);
    }
    outState.putBoolean(KEY_SHOWINGTRACKINFO, showingTrackInfo);
    // The dialog's scroll offset is read only while track info is showing and its view exists.
    if ( showingTrackInfo && infoView != null ) {
      View scrollView = infoView.findViewById(R.id.scrollview);
      if ( scrollView != null ) {
        infoScrollY = scrollView.getScrollY();
        outState.putInt(KEY_TRACKINFOSCROLLY, infoScrollY);
      }
    }
    // The info texts are saved even when no dialog is open, so a recreated dialog shows the same
    // values.
    outState.putString(KEY_TRACKINFOTITLE, infoTitle);
    outState.putString(KEY_TRACKINFOALBUM, infoAlbum);
    outState.putString(KEY_TRACKINFOARTIST, infoArtist);
    outState.putString(KEY_TRACKINFOYEAR, infoYear);
    outState.putString(KEY_TRACKINFOSHOUTCAST, infoShoutcast);
    outState.putString(KEY_TRACKINFODESCRIPTION, infoDescription);
    // Keeps a spinner request that arrived before the options menu existed.
    outState.putBoolean(KEY_STARTPROGRESSWHENACTIONREADY, progressWhenReady);
    outState.putBoolean(KEY_NEEDREFRESHACTION, refreshNeeded);
    outState.putBoolean(KEY_PLAYLISTISEXPANDABLE, expandable);
    outState.putString(KEY_STATUSTEXT, statusText);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being kept across a configuration change.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  protected void onUserLeaveHint() {
  }
    
  /**
   * Maximum age for a saved playlist load: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
   */
  private static final long MAX_AGE_MS = 24*60*60*1000L;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    // Resolved only on the first create; onStart reapplies the stored index.
    if ( actionBarTheme == -1 ) {
      actionBarTheme = UiHelper.getActivityIndex(this);
    }
    final ActionBar actionBar = getSupportActionBar();
    if ( actionBar != null ) {
      UiHelper.setupActionBar(actionBar, false, mThemeHelper.getResourceId(this, "button_grid"));
      UiHelper.applyTheme(this, actionBar, actionBarTheme);
    }

    ListView lv = getListView();
    registerForContextMenu(lv);
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if ( backgroundFrosting != null ) {
      // ARGB colour: alpha 0x7F, about half opaque, over grey 0x333333.
      backgroundFrosting.setBackgroundColor(0x7F333333);
    }
    boolean isGettingInfo = false;
    
    // Restores the track info dialog state and the options-menu flags saved by
    // onSaveInstanceState.
    if ( savedInstanceState != null ) {
      showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWINGTRACKINFO);
      pendingItem = (AudioItem)savedInstanceState.getParcelable(KEY_GETTINGTRACKINFO);
      isGettingInfo = pendingItem != null;
      infoTitle = savedInstanceState.getString(KEY_TRACKINFOTITLE);
      infoAlbum = savedInstanceState.getString(KEY_TRACKINFOALBUM);
      infoArtist = savedInstanceState.getString(KEY_TRACKINFOARTIST);
      infoYear = savedInstanceState.getString(KEY_TRACKINFOYEAR);
      infoShoutcast = savedInstanceState.getString(KEY_TRACKINFOSHOUTCAST);
      infoDescription = savedInstanceState.getString(KEY_TRACKINFODESCRIPTION);
      infoScrollY = savedInstanceState.getInt(KEY_TRACKINFOSCROLLY, 0);
      statusText = savedInstanceState.getString(KEY_STATUSTEXT);
      // A saved status line is shown again and stored back into statusText by setTrackTitle.
      if ( statusText != null ) {
        setTrackTitle(statusText);
      }
      progressWhenReady = savedInstanceState.getBoolean(KEY_STARTPROGRESSWHENACTIONREADY);
      refreshNeeded = savedInstanceState.getBoolean(KEY_NEEDREFRESHACTION);
      expandable = savedInstanceState.getBoolean(KEY_PLAYLISTISEXPANDABLE);
    }
    // Cleared so refreshList does not restart playback for this instance.
    restorePending = false;
    //Create content list
    if ( !Podcast12035_PlaylistManager.isLoadingOrExpanding(this) ) {
      expandable = Playlist.isExpandable(this, R.array.Podcast12035_track_types, R.array.Podcast12035_track_files);
      if ( expandable ) {
        refreshNeeded = true;
        // Expandable lists load the saved file asynchronously; the age limit is 0 instead of
        // MAX_AGE_MS while track info is shown or being fetched.
        loadPlaylist(showingTrackInfo || isGettingInfo ? 0 : MAX_AGE_MS);
      } else {
        // Non-expandable lists are built at once from the four resource arrays, with manual
        // advance, repeat off and the current shuffle mode.
        playlist = new PlaylistBuilder(this)
            .setName("Podcast12035/podcast_playlist_466740_341420_12035")
            .loadTracks(this, R.array.Podcast12035_track_files,
                          R.array.Podcast12035_track_titles,
                          R.array.Podcast12035_track_descriptions,
                          R.array.Podcast12035_track_types)
            .setAdvanceMode(AdvanceMode.MANUAL)
            .setShuffleMode(currentShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12035_Episode")
            .build();
        refreshList(lv);
      }
    } else {
      // While the manager is busy, only a fresh start recomputes expandable; a restored instance
      // keeps its saved flags.
      if ( savedInstanceState == null ) {
        expandable = Playlist.isExpandable(this, R.array.Podcast12035_track_types, R.array.Podcast12035_track_files);
        refreshNeeded = expandable;
      }
      // Shows the spinner now, or marks it to be shown once the options menu exists.
      if ( Podcast12035_PlaylistManager.isExpanding(this) ) {
        showExpanding();
      }
    }
    
    // Makes the volume keys control the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    //Lifecycle handler
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    
    ThemeHelper2.apply(this);
    
    //Determine if the Display is Rotated (Common for Android TV)
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if ( display != null ) {
      displayRotation = display.getRotation();
    }
      
  }

  @Override
  protected void onDestroy() {
    //Lifecycle handler
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    // Stops a running track info fetch so its callback does not act after the activity is
    // destroyed.
    if ( trackInfoTask != null ) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    audioService = null;
    // Releases the album art drawables before dropping the view.
    if ( albumArt != null ) {
      albumArt.setImageDrawable(null);
      albumArt.setBackgroundDrawable(null);
      albumArt = null;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    
    // The list position plus listOffset gives the playlist index; the entries themselves keep
    // info.position as item id, and onContextItemSelected adds the offset again.
    int index = info.position + listOffset;
    
    // No entries are added when there is no playlist or the index is out of range.
    if ( playlist != null && playlist.isValidIndex(index) ) {

      AudioItem item = playlist.getItem(index);
      if ( item != null ) {
        menu.setHeaderTitle(item.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Playback, download and delete entries need the bound cache service; Share depends only on
      // shareAllowed.
      if ( cacheService != null ) {
        boolean remote = item != null && item.isRemote();
        boolean cached = item != null && item.isLocalFile();
        
        // A remote track not yet local and not ready in the cache gets the download and stream
        // entries; everything else gets the plain play entries.
        if ( remote && !cached && !cacheService.isReady(item.getUri())) {
          if ( downloadsEnabled ) {
            boolean allowDownload = false;
            String uri = item.getUri();
            if ( cacheService != null ) {
              CacheStatus cacheStatus = cacheService.getItemState(uri);
              // Downloading is offered unless the track is queued, downloading, downloaded or
              // playing.
              allowDownload = cacheStatus != CacheStatus.QUEUED && 
                              cacheStatus != CacheStatus.DOWNLOADING && 
                              cacheStatus != CacheStatus.DOWNLOADED &&
                              cacheStatus != CacheStatus.PLAYING;
            }
            if ( allowDownload ) {
              // Download-and-play is hidden while the track streams, but a plain download is still
              // offered.
              if (cacheService.getItemState(item.getUri()) != CacheStatus.STREAMING ) {
                menu.add(DOWNLOAD_AND_PLAY_GROUP, info.position, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_download);
            }
          }
          String uri = item.getUri();
          boolean downloading = cacheService != null && 
                                cacheService.getItemState(uri) == CacheStatus.DOWNLOADING;
          if ( downloading ) {
            menu.add(CANCEL_DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
          }
          //Context menu - Play Track Item
          String uri2 = item.getUri();
          boolean allowStream = false;
          if ( cacheService != null ) {
            CacheStatus cacheStatus = cacheService.getItemState(uri2);
            // Streaming is offered unless the track already streams, downloads, is downloaded or
            // is playing.
            allowStream = cacheStatus != CacheStatus.STREAMING && 
                          cacheStatus != CacheStatus.DOWNLOADING && 
                          cacheStatus != CacheStatus.DOWNLOADED &&
                          cacheStatus != CacheStatus.PLAYING;
          }
          if ( allowStream ) {
            menu.add(STREAM_GROUP, info.position, 0, R.string.audio_context_menu_stream);
          }

          // The pause, stop and rewind entries apply only when the service holds this playlist and
          // the item is its current index.
          boolean playingThisItem = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
          boolean validIndex = playingThisItem && playlist.isCurrentIndex(index);
          
          if ( validIndex && audioService.isPlaying() ) {
            menu.add(PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
          }
          // Stop appears while playing or paused, and rewind when the service position is past 0;
          // for any other item, rewind appears when the cache store keeps a position above 0 for
          // its URI.
          if ( validIndex && (audioService.isPlaying() || audioService.isPaused()) ) {
            menu.add(STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getPosition() > 0 ) {
              menu.add(REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } else if (cacheService.getInt(item.getUri()) > 0 ) {
            menu.add(REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
          }
        } else {
          //Context menu - Play Track Item
          boolean playingThisItem = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
          boolean validIndex = playingThisItem && playlist.isCurrentIndex(index);
          // In this branch the playback state comes from the playlist, not from the service.
          final PlaybackState state = playlist.getPlaybackState();
          // Play is offered unless this is the current track and it is already playing.
          if ( !validIndex || state != PlaybackState.Playing ) {
            menu.add(PLAY_GROUP, info.position, 0, R.string.audio_context_menu_play);
          }
          if ( validIndex ) {
            // Pause is offered while the current track plays or is still preparing.
            if ( state == PlaybackState.Playing || state == PlaybackState.Preparing ) {
              menu.add(PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
            }
            if ( state != PlaybackState.Stopped ) {
              menu.add(STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
            }
            if (audioService != null && audioService.getPosition() > 0 ) {
              menu.add(REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } else if (cacheService.getInt(item.getUri()) > 0 ) {
            menu.add(REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
          }

          //Context menu - Delete
          if ( item != null && cacheService.isReady(item.getUri()) ) {
            menu.add(DELETE_GROUP, info.position, 0, R.string.audio_context_menu_delete);
          }
        }
      }
      if ( shareAllowed ) {
        //Context menu - Share
        menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
      }
    }

  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);
    
    // The share intent is built when the menu is created, so its text reflects the track playing
    // at that moment.
    if (shareMenuAllowed) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = buildShareIntent();
          actionProvider.setShareIntent(shareIntent);
        }
      }
    } else {
      // Without shareMenuAllowed the share action is removed from the inflated menu.
      menu.removeItem(R.id.share);
    }

    UiHelper.addCommonMenuItems(inflater, menu, true);
    // refreshItem is kept so showExpanding and hideExpanding can swap its action view; a spinner
    // requested before the menu existed is shown now.
    if (refreshNeeded) {
      refreshItem = menu.findItem(R.id.refresh);

      if ( progressWhenReady ) {
        showExpanding();
      }
    } else {
      // Cleared so showExpanding falls back to setting progressWhenReady.
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Anything not handled here falls through to UiHelper.handleMenuItem and then to super.
    boolean handled = false;
    Intent intent;
    switch (item.getItemId()) {
      case R.id.stop:
        if ( audioService != null ) {
          // Sends the service's stop action through startService.
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      
      case R.id.shuffle_mode_on:
        //Turn on shuffle mode
        final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
        // Both shuffle items leave handled false, so UiHelper.handleMenuItem and then super
        // receive them.
        handled = false;
        break;
        
      case R.id.shuffle_mode_off:
        //Turn off shuffle mode
        final ShuffleMode shuffleMode2 = ShuffleMode.SEQUENTIAL;
        handled = false;        
        break;
        
      case R.id.repeat_mode_off:
        // Repeat items count as handled only when a playlist exists.
        if ( playlist != null ) {
          setRepeat(RepeatMode.OFF, null);
          handled = true;
        }
        break;
        
      case R.id.repeat_mode_single:
        if ( playlist != null ) {
          setRepeat(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
        
      case R.id.repeat_mode_all:
        if ( playlist != null ) {
          setRepeat(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
        
      case R.id.preferences:
        intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        handled = true;
        break;
        
      case R.id.refresh:
        // Saves the scroll position before asking the manager to expand the playlist again.
        savePosition();
        
        expandPlaylist();
        
        handled = true;
        break;
        
      case R.id.share:
        Intent shareIntent = buildShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
        
      case R.id.goto_current_track:
        // Opens the detail screen on the current track only when the service plays this playlist
        // and it has a current index; otherwise a toast explains there is none.
        if ( playlist != null && audioService != null) { 
          boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          int index = playlist.getCurrentIndex();
          if ( playingPlaylist && index != -1 ) {
            Intent intent2;
            intent2 = new Intent(this, Podcast12035_Episode.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("TRACK_INDEX", index);
            // The manager's current playlist is set before the detail screen starts.
            Podcast12035_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent2);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        handled = true;
        break;
    }

    return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
    if ( gotoCurrentTrack != null ) {
      boolean visible = false;
      // The item is visible only under the same condition the goto_current_track handler checks.
      if ( playlist != null && audioService != null ) {
        boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int index = playlist.getCurrentIndex();
        if ( playingPlaylist && index != -1 ) {
          visible = true;
        }
      }
      gotoCurrentTrack.setVisible(visible);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // The playlist is handed to the manager and the detail screen is started through
    // LifecycleHelper.runDeferred instead of directly.
    int index = listOffset + position;
    if ( index >= 0 ) {
      Intent intent = new Intent(this, Podcast12035_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", index);
      Podcast12035_PlaylistManager.setCurrentPlaylist(playlist);
      LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled;
    
      switch (item.getItemId()) {
        // An item id of -1 goes straight to super.
        case -1:
          handled = super.onContextItemSelected(item);
          break;
          
        default:
          // The item id holds the list position set in onCreateContextMenu; adding listOffset
          // gives the playlist index.
          int index = item.getItemId() + listOffset;
          switch ( item.getGroupId() ) {
            case PLAY_GROUP:
              playTrack(index);
              handled = true;
              break;
              
            case STREAM_GROUP:
              // Stream uses the same playTrack call as Play.
              playTrack(index);
              handled = true;
              break;
              
            case DOWNLOAD_AND_PLAY_GROUP:
              if ( playlist != null ) {
                AudioItem audioItem = playlist.getItem(index);
                // Only remote tracks that are not live streams are downloaded; with the bound
                // service the call is direct, otherwise a DOWNLOAD intent starts the service.
                if ( audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                  if ( cacheService != null ) {
                    cacheService.download(audioItem.getUri(), false, true);
                  } else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                    // AUTOPLAY true is what makes the cache receiver start playback when the
                    // DOWNLOADED broadcast arrives.
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                    startService(intent);
                  }
                }
              }
              handled = true;
              break;
              
            case DOWNLOAD_GROUP:
              if ( playlist != null ) {
                AudioItem audioItem = playlist.getItem(index);
                if ( audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                  if ( cacheService != null ) {
                    // Same as download-and-play but with autoplay off.
                    cacheService.download(audioItem.getUri(), false, false);
                  } else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    startService(intent);
                  }
                }
              }
              handled = true;
              break;
              
            case CANCEL_DOWNLOAD_GROUP:
              // Cancelling needs the bound service; without it nothing happens.
              if ( playlist != null && cacheService != null ) {
                AudioItem audioItem = playlist.getItem(index);
                if ( audioItem != null ) {
                  cacheService.cancelDownload(audioItem.getUri());
                }
              }
              handled = true;
              break;
              
            case DELETE_GROUP:
              if ( playlist != null ) {
                AudioItem audioItem = playlist.getItem(index);
                if ( audioItem != null ) {
                  // Deletes through the bound service, or through a DELETE intent when the service
                  // is not bound.
                  if ( cacheService != null ) {
                    cacheService.deleteCached(audioItem.getUri());
                  } else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", audioItem.getUri());
                    startService(intent);
                  }
                }
              }
              handled = true;
              break;
              
            case RINGTONE_GROUP:
              // Each ringtone action maps its group to the matching RingtoneManager type and runs
              // only when its flag allows it.
              if ( ringtoneAllowed ) {
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
              }
              handled = true;
              break;
              
            case NOTIFICATION_GROUP:
              if ( notificationAllowed ) {
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
              }
              handled = true;
              break;
              
            case ALARM_GROUP:
              if ( alarmAllowed ) {
                setRingtone(index, RingtoneManager.TYPE_ALARM);
              }
              handled = true;
              break;
              
            case SHARE_GROUP: {
              Intent intent = null;
              if (shareAllowed) {
                if ( playlist != null ) {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                    String trackText = buildTrackText(audioItem);
                    // An empty track text falls back to a listening-to line with the activity
                    // title.
                    if (trackText.length() == 0) {
                      trackText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, actionBarTheme));
                    }
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, trackText);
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
              handled = true;
              break;
            }
              
            case INFO_GROUP:
              if ( playlist != null ) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                  audioItem.getTrackType().isLiveStream();
                  // The progress dialog's onPrepareDialog starts the fetch for the item stored in
                  // pendingItem.
                  pendingItem = audioItem;
                  showDialog(DIALOG_GET_TRACK_INFO);
                }
              }
              handled = true;
              break;
              
            case REWIND_GROUP:
              if ( audioService != null && playlist != null ) {
                // Rewind applies to the current track when the service plays this list; for any
                // other item only the saved position is cleared.
                boolean playingThisItem = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean validIndex = playingThisItem && playlist.isCurrentIndex(index);
                
                boolean rewound = false;
                if ( validIndex ) {
                  audioService.refreshPlaylist();
                  audioService.setActive(true);
                  // Seeks the playing track to 0 and also stores 0 as the saved position for its
                  // URI.
                  audioService.seekTo(0);
                  if ( cacheService != null ) {
                    cacheService.putInt(playlist.getUriAt(index), 0);
                  }
                  rewound = true;
                } else {
                  if ( cacheService != null ) {
                    cacheService.putInt(playlist.getUriAt(index), 0);
                    rewound = true;
                  }
                }
                // The list redraws only when something was reset.
                if (rewound) {
                  BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                  if ( listAdapter != null ) {
                    listAdapter.notifyDataSetChanged();
                  }
                }
              }
              handled = true;
              break;
              
            case PAUSE_GROUP:
              // Pause and stop act only on the current track of the playlist the service holds.
              if ( audioService != null && playlist != null &&
                   playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index) ) {
                audioService.refreshPlaylist();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
              }
              handled = true;
              break;
              
            case STOP_GROUP:
              if ( audioService != null && playlist != null &&
                   playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index) ) {
                audioService.refreshPlaylist();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
              }
              handled = true;
              break;
              
            default:
              handled = super.onContextItemSelected(item);
              break;
          }
      }
    
    return handled;
  }

  /**
   * Read by onPrepareDialog to fill the info dialog and by onSaveInstanceState to save its scroll
   * offset.
   */
  boolean showingTrackInfo;
  
  @Override
  protected Dialog onCreateDialog(int id){
    Dialog dialog;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
        
      case DIALOG_GET_TRACK_INFO:
        // Indeterminate progress shown while track info is fetched; cancelling it goes to
        // Podcast12035CancelDownloadListener.
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Podcast12035CancelDownloadListener(this));
        break;
        
      case DIALOG_TRACK_INFO:
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll offset.
        infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(infoView)
          .setPositiveButton(android.R.string.ok, new Podcast12035OkListener(this))
          .setOnCancelListener(new Podcast12035CancelListener(this))
          .create();
        break;
        
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
  
  /**
   * Bundle keys shared by onSaveInstanceState and onCreate.
   */
  private static final String KEY_GETTINGTRACKINFO = "GettingTrackInfo";
  private static final String KEY_SHOWINGTRACKINFO = "ShowingTrackInfo";
  private static final String KEY_TRACKINFOTITLE = "TrackInfoTitle";
  private static final String KEY_TRACKINFOALBUM = "TrackInfoAlbum";
  private static final String KEY_TRACKINFOARTIST = "TrackInfoArtist";
  private static final String KEY_TRACKINFOYEAR = "TrackInfoYear";
  private static final String KEY_TRACKINFOSHOUTCAST = "TrackInfoShoutcast";
  private static final String KEY_TRACKINFODESCRIPTION = "TrackInfoDescription";
  
  private static final String KEY_TRACKINFOSCROLLY = "TrackInfoScrollY";
  private static final String KEY_STARTPROGRESSWHENACTIONREADY = "StartProgressWhenActionReady";
  private static final String KEY_NEEDREFRESHACTION = "NeedRefreshAction";
  private static final String KEY_PLAYLISTISEXPANDABLE = "PlaylistIsExpandable";
  private static final String KEY_STATUSTEXT = "StatusText";
  
  @Override
  protected void onPrepareDialog(final int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    if ( id == DIALOG_TRACK_INFO ) {
      // Fills the dialog only while track info is showing; each field after the title follows one
      // pattern: heading, divider line and text shown when the value is non-empty, all three GONE
      // otherwise.
      if ( showingTrackInfo && infoView != null ) {
        TextView tv = (TextView)infoView.findViewById(R.id.title_text);
        if ( tv != null ) {
          if ( infoTitle != null && infoTitle.length() > 0 ) {
            tv.setText(infoTitle);
          } else {
            // A missing or empty title shows the no-title text instead of hiding the row.
            tv.setText(getString(R.string.track_has_no_title));
          }
        }
        //artist
        View view = infoView.findViewById(R.id.artist_heading);
        View line = infoView.findViewById(R.id.artist_line);
        TextView textView = (TextView)infoView.findViewById(R.id.artist_text);
        if ( infoArtist != null && infoArtist.length() > 0 ) {
          if ( view != null ) {
            view.setVisibility(View.VISIBLE);
          }
          if ( line != null ) {
            line.setVisibility(View.VISIBLE);
          }
          if ( textView != null ) {
            textView.setText(infoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if ( view != null ) {
            view.setVisibility(View.GONE);
          }
          if ( line != null ) {
            line.setVisibility(View.GONE);
          }
          if ( textView != null ) {
            textView.setVisibility(View.GONE);
          }
        }
        //album
        view = infoView.findViewById(R.id.album_heading);
        line = infoView.findViewById(R.id.album_line);
        textView = (TextView)infoView.findViewById(R.id.album_text);
        if ( infoAlbum != null && infoAlbum.length() > 0 ) {
          if ( view != null ) {
            view.setVisibility(View.VISIBLE);
          }
          if ( line != null ) {
            line.setVisibility(View.VISIBLE);
          }
          if ( textView != null ) {
            textView.setText(infoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if ( view != null ) {
            view.setVisibility(View.GONE);
          }
          if ( line != null ) {
            line.setVisibility(View.GONE);
          }
          if ( textView != null ) {
            textView.setVisibility(View.GONE);
          }
        }
        //year
        view = infoView.findViewById(R.id.year_heading);
        line = infoView.findViewById(R.id.year_line);
        textView = (TextView)infoView.findViewById(R.id.year_text);
        if ( infoYear != null && infoYear.length() > 0 ) {
          if ( view != null ) {
            view.setVisibility(View.VISIBLE);
          }
          if ( line != null ) {
            line.setVisibility(View.VISIBLE);
          }
          if ( textView != null ) {
            textView.setText(infoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if ( view != null ) {
            view.setVisibility(View.GONE);
          }
          if ( line != null ) {
            line.setVisibility(View.GONE);
          }
          if ( textView != null ) {
            textView.setVisibility(View.GONE);
          }
        }
        //shoutcast
        view = infoView.findViewById(R.id.shoutcast_heading);
        line = infoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
        if ( infoShoutcast != null && infoShoutcast.length() > 0 ) {
          if ( view != null ) {
            view.setVisibility(View.VISIBLE);
          }
          if ( line != null ) {
            line.setVisibility(View.VISIBLE);
          }
          if ( textView != null ) {
            textView.setText(infoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if ( view != null ) {
            view.setVisibility(View.GONE);
          }
          if ( line != null ) {
            line.setVisibility(View.GONE);
          }
          if ( textView != null ) {
            textView.setVisibility(View.GONE);
          }
        }
        //description
        view = infoView.findViewById(R.id.description_heading);
        line = infoView.findViewById(R.id.description_line);
        textView = (TextView)infoView.findViewById(R.id.description_text);
        if ( infoDescription != null && infoDescription.length() > 0 ) {
          if ( view != null ) {
            view.setVisibility(View.VISIBLE);
          }
          if ( line != null ) {
            line.setVisibility(View.VISIBLE);
          }
          if ( textView != null ) {
            textView.setText(infoDescription);
            textView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
            if ( scrollView != null ) {
              // Posted to the scroll view so it runs after the current layout pass.
              scrollView.post(new Podcast12035ScrollTask(this, scrollView));
            }
          }
        } else {
          if ( view != null ) {
            view.setVisibility(View.GONE);
          }
          if ( line != null ) {
            line.setVisibility(View.GONE);
          }
          if ( textView != null ) {
            textView.setVisibility(View.GONE);
          }
        }
      }
      
    } else if ( id == DIALOG_GET_TRACK_INFO ) {
      if ( pendingItem != null ) {
        // Streams are queried by URI with StreamTrackInfoTask. Local assets are opened as file
        // descriptors for MetadataTask. Other files go through FileInfoTask.
        boolean isStream = pendingItem.getTrackType().isLiveStream();
        // trackInfoTask keeps whichever fetch task starts so onDestroy can cancel it.
        if ( isStream ) {
          final AudioItem item = pendingItem;
          pendingItem = item;
          Podcast12035StreamInfoCallback callbackTask = new Podcast12035StreamInfoCallback(this, item);
          StreamTrackInfoTask fetchTask = new StreamTrackInfoTask(callbackTask);
          trackInfoTask = fetchTask;
          fetchTask.execute(item.getUri());
        } else {
          final AudioItem item = pendingItem;
          pendingItem = item;
          Podcast12035MetadataCallback callbackTask = new Podcast12035MetadataCallback(this, item);
          if ( item.isAsset() ) {
            MetadataTask metadataTask = new MetadataTask(callbackTask);
            trackInfoTask = metadataTask;
            try {
              String path = item.getUri();
              String folder = playlist.getFolder();
              // Joins the playlist folder and the track path: folder "audio" with path "a.mp3"
              // gives "audio/a.mp3"; a null or empty folder leaves the path as it is.
              String pathName = folder == null || "".equals(folder) ? path : folder + "/" + path;
              AssetFileDescriptor afd = getAssets().openFd(pathName);
              metadataTask.execute(afd);
            } catch (IOException e) {
              // When the asset cannot be opened, the pending fetch state is cleared and
              // Podcast12035PlaybackStartTask is posted with the item.
              e.printStackTrace();
              trackInfoTask = null;
              pendingItem = null;
              if ( handler != null ) {
                handler.post(new Podcast12035PlaybackStartTask(this, item));
              }
            }
          } else {
            // Non-asset files go to FileInfoTask by URI.
            FileInfoTask metadataTask = new FileInfoTask(callbackTask);
            trackInfoTask = metadataTask;
            metadataTask.execute(item.getUri());
          }
        }
      } else {
        // With no pending item, Podcast12035UnableToGetInfoTask is posted instead of starting a
        // fetch.
        if ( handler != null ) {
          handler.post(new Podcast12035UnableToGetInfoTask(this));
        }
      }
    }
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
   * track is not a live stream and, for the ringtone type only, that the device has a phone; each
   * failure shows a toast and stops there.
   */
  private void setRingtone(int index, int type) {
    Intent setRingtoneIntent;
    AudioItem item;
    boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    if ( !mediaMounted ) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    } else {
      if ( playlist != null ) {
        item = playlist.isValidIndex(index) ? (AudioItem)playlist.getItem(index) : null;
        if ( item != null ) {
          if ( item.getTrackType().isLiveStream() ) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
          } else {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE marks a
            // device without one.
            boolean hasPhone = !(telephonyManager != null &&
                                 telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
            if ( !hasPhone && type == RingtoneManager.TYPE_RINGTONE ) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              // Hands the item, its folder and the ringtone type to SetRingtoneService; the result
              // comes back as a broadcast to the ringtone receiver.
              setRingtoneIntent = new Intent(this, SetRingtoneService.class);
              setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", item);
              setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              setRingtoneIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
              startService(setRingtoneIntent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Throws for any type other than the three RingtoneManager types; setRingtone receives only
   * those from onContextItemSelected.
   */
  private String ringtoneTypeName(int type) {
    String typeName;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE: typeName = getString(R.string.ringtone); break;
      case RingtoneManager.TYPE_NOTIFICATION: typeName = getString(R.string.notification_sound); break;
      case RingtoneManager.TYPE_ALARM: typeName = getString(R.string.alarm_sound); break;
      default: throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeName;
  }
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    //Lifecycle handling
    LifecycleHelper.onBackPressed(this);

    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if ( view != null ) {
      switch (view.getId()) {
        case R.id.play:
          // Hands the playlist to the service and plays its current index, or index 0 without a
          // playlist, with player type 2.
          if ( audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
            startService(intent);
          }
          break;

        case R.id.pause:
          if ( audioService != null ) {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;

        case R.id.stop:
          if ( audioService != null ) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;

        case R.id.prev:
          // When the service plays this list it moves to the previous track itself; otherwise only
          // the playlist's current index moves and the list redraws.
          boolean playingThisList = isPlayingThisList();
          if ( playingThisList ) {
            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
            startService(intent);
          } else {
            if ( playlist != null ) {
              playlist.moveToPrevious();
              BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
              if ( listAdapter != null ) {
                listAdapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          }
          break;

        case R.id.next:
          // Same split as prev: the service advances, or the playlist moves in manual advance
          // mode.
          playingThisList = isPlayingThisList();
          if ( playingThisList ) {
            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            startService(intent);
          } else {
            if ( playlist != null ) {
              playlist.moveToNext(AdvanceMode.MANUAL);
              BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
              if ( listAdapter != null ) {
                listAdapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          }
          break;

        case R.id.indicator_shuffle_box:
          ShuffleMode shuffleMode;
          String message;
          // Toggles between sequential and shuffle; the new mode and its toast apply only when a
          // playlist exists.
          if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
            shuffleMode = ShuffleMode.SHUFFLE;
            message = getString(R.string.audio_shuffle_is_on);
          } else {
            shuffleMode = ShuffleMode.SEQUENTIAL;
            message = getString(R.string.audio_shuffle_is_off);
          }
          if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
          }
          break;

        case R.id.indicator_repeat_box:
          // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the mode setRepeat
          // saved; valueOf throws for a stored name RepeatMode lacks.
          final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE)
              .getString("REPEAT_MODE", RepeatMode.OFF.name()));
          switch (repeatMode) {
            case OFF:
              setRepeat(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;

            case ONE_TRACK:
              setRepeat(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;

            case ALL_TRACKS:
              setRepeat(RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;

            default:
              break;
          }
          break;
      }
    }
  }
  
  /**
   * True only when both exist and the service's playlist matches this one by isSamePlaylist.
   */
  final boolean isPlayingThisList() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }
  
  final void playTrack(int index) {
    if ( playlist != null ) {
      // The playlist's current index is set even when the adapter item or the service is missing
      // below.
      playlist.setCurrentIndex(index);
    }
    // The item is read from the adapter at the playlist index, not at a list position.
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ( item != null ) {
      if ( audioService != null ) {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setActive(true);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
        if ( cacheService != null ) {
          // The cache store keeps a saved position per URI; a value of 0 or more is sent as
          // SEEK_TO, a negative one adds no seek.
          int position = cacheService.getInt(item.getUri());
          if ( position >= 0 ) {
            intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
          }
        }
        startService(intent);
        trackTitleText = null;  //Force recaching of track title text view
        // Binds with the same play intent when the activity is not bound yet.
        if ( !audioBound ) {
          audioBindPending = true;
          bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
      }
    }
  }
  
  /**
   * Applies the mode to the service and the playlist and saves it under REPEAT_MODE, the key the
   * repeat button reads to choose the next mode.
   */
  private void setRepeat(final RepeatMode newRepeatMode, String msg) {
    if ( audioService != null ) {
      audioService.setRepeatMode(newRepeatMode);
    }
    if ( playlist != null ) {
      playlist.setRepeatMode(newRepeatMode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", MODE_PRIVATE);
    if ( prefs != null ) {
      SharedPreferences.Editor editor = prefs.edit();
      if ( editor != null ) {
        editor.putString("REPEAT_MODE", newRepeatMode.name());
        // commit writes synchronously, so the next tap on the repeat button reads the new value.
        editor.commit();
      }
    }
            
    // Menu items pass null and get no toast; the repeat button passes a message.
    if ( msg != null && msg.length() > 0 ) {
      if ( msg != null && msg.length() > 0 ) {
        if ( toast == null ) {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if ( toast != null ) {
          toast.setText(msg);
          toast.show();
        }
      }
    }
  }
  
  final void bindAudioService() {
    // Skipped when already bound or binding; audioBindPending stays set until the connection or
    // onStop clears it.
    if ( !audioBound && !audioBindPending ) {
      audioBindPending = true;
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }
  
  /**
   * Builds "title (artist, album, date) uri", listing only parts that are present: title "T",
   * artist "A", album "B" and no date give "T (A, B) " followed by the URI. Without a title the
   * text is the URI alone, and with neither the result is empty; non-empty text is wrapped in the
   * listening-to string.
   */
  private String buildTrackText(AudioItem item) {
    String text;
    if ( item != null ) {
      String title = item.getTitle();
      if ( title != null && title.length() > 0 ) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String date = item.getDate();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasDate = date != null && date.length() > 0;
        if ( hasArtist || hasAlbum || hasDate ) {
          String details = title + " (";
          if ( hasArtist ) {
            details = details + artist;
            if ( hasAlbum ) {
              details = details + ", " + album;
            }
            if ( hasDate ) {
              // The date string is parsed by DateParser and formatted as an abbreviated date.
              details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if ( hasAlbum ) {
            details = details + album;
            if ( hasDate ) {
              details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if ( hasDate ) {
            details = details + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
          title = details + ")";
        }
        // title is non-empty here, so a space always separates it from the URI.
        text = (title.length() > 0 ? title + " " : title) + item.getUri();
      } else {
        String uri = item.getUri();
        if ( uri != null && uri.length() > 0 ) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    } else {
      text = "";
    }
    return text.length() > 0 ? getString(R.string.listening_to, text) : "";
  }
  
  private void showExpanding() {
    // Swaps in the spinner when the refresh item exists; otherwise progressWhenReady makes
    // onCreateOptionsMenu show it later.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }
  
  /**
   * Clears the spinner and the deferred request together.
   */
  final void hideExpanding() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressWhenReady = false;
  }
    
  final ShuffleMode currentShuffleMode() {
    ShuffleMode shuffleMode = null;
    if ( shuffleMode == null ) {
      // Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL.
      if ( playlist != null ) {
        shuffleMode = playlist.getShuffleMode();
      } else if ( audioService != null ) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  private void savePosition() {
    // Stores the first visible row and its pixel offset: row 12 scrolled 30 px up gives listIndex
    // 12 and listTop -30, which refreshList restores with setSelectionFromTop.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : (v.getTop());
    
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if ( prefs != null ) {
      SharedPreferences.Editor editor = prefs.edit();
      if ( editor != null ) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if ( playlist != null ) {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }  
  
  final void expandPlaylist() {
    boolean updated;
    Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast12035_PlaylistManager.class);
    // Builds an empty playlist carrying only name and modes; the manager fills it from the
    // resource arrays sent below.
    final Playlist newPlaylist = new PlaylistBuilder(this)
        .setName("Podcast12035/podcast_playlist_466740_341420_12035")
        .setAdvanceMode(AdvanceMode.MANUAL)
        .setShuffleMode(currentShuffleMode())
        .setRepeatMode(RepeatMode.OFF)
        .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12035_Episode")
        .build();
    updated = false;
    if ( newPlaylist != null ) {
      
      // The manager works on the playlist registered here, and PLAYLIST_EXPANDED later returns it
      // through getCurrentPlaylist.
      Podcast12035_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12035_track_files);
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12035_track_titles);
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12035_track_descriptions);
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12035_track_types);
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // Asks the manager to save after expanding, so the expanded handler does not save again.
      intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      updated = true;
    }
    if ( updated ) {
      startService(intent);
      showExpanding();
    } else {
      // When no playlist could be built, a toast appears and the list refreshes with the old
      // playlist.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }
  
  private void loadPlaylist(long maxAge) {
    // The result comes back as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR to the playlist
    // receiver.
    Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.action.LOAD", null, this, Podcast12035_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }
  
  private Intent buildShareIntent() {
    String msg = "";
    // An active service gives its now-playing text, skipped when empty or equal to the no-track
    // text, followed by its current item's URI; without one, the playlist's current item is used
    // through buildTrackText.
    if ( audioService != null && audioService.isActive() ) {
      String trackName = audioService.getNowPlayingText();
      if ( trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)) ) {
        msg = getString(R.string.listening_to, trackName);
      }
      AudioItem item = audioService.getCurrentItem();
      if ( item != null ) {
        if ( msg.length() > 0 ) {
          msg += " ";
        }
        msg += item.getUri();
      }
    } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
      msg = buildTrackText(playlist.getCurrentItem());
    }
    // A still empty message falls back to listening to the activity title.
    if ( msg.length() == 0 ) {
      msg = getString(R.string.listening_to, UiHelper.getActivityTitle(this, actionBarTheme));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, msg);
    return intent;
  }
    
  final void refreshList(final ListView lv) {
    if ( lv != null ) {
      // Creates the adapter the first time; later calls only swap in the playlist and, when bound,
      // the cache service.
      if ( getListAdapter() == null ) {
        setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast12035));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if ( adapter != null ) {
          adapter.setPlaylist(playlist);
          if ( cacheService != null ) {
            adapter.setCacheStore(cacheService);
          }
        }
      }

      // Restores the scroll position stored by savePosition; 0 and 0 when nothing was stored.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if ( prefs != null ) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // When a restore is pending, track 0 starts if the service is playing, or is paused on a
      // different list; the flag is cleared either way.
      if ( restorePending && playlist != null && audioService != null ) {
        boolean contains = playlist.isSamePlaylist(audioService.getPlaylist());
        if ( audioService.isPlaying() || (audioService.isPaused() && !contains) ) {
          playTrack(0);
        }
        restorePending = false;
      }
    }
  }  
  
  final void setTrackTitle(String text) {
    // Stored so onSaveInstanceState can save the text and onCreate show it again.
    statusText = text;
    if ( trackTitleText == null ) {
      trackTitleText = (TextView)findViewById(R.id.track_title);
    }
    if ( trackTitleText != null ) {
      trackTitleText.setText(text);
    }
  }
  
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12035.PlaylistManager.action.SAVE", null, this, Podcast12035_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    // The playlist is registered with the manager before the SAVE request, which writes it to
    // PLAYLIST_FILENAME.
    Podcast12035_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  //Hands the new playlist to the audio service, keeping the current track when the service plays a matching list
  final void attachPlaylist(Playlist newPlaylist) {
    if ( audioService != null && newPlaylist != null ) {
      // Without a service playlist the new list is attached as it is; with one, the index and
      // playback state are passed over first.
      Playlist oldPlaylist = audioService.getPlaylist();
      if ( oldPlaylist != null ) {
        Playlist.logDebugInfo();
        // When the service already holds the activity's own playlist object, index matching is
        // skipped and only the playback state is copied.
        if ( oldPlaylist != playlist ) {
          // A different playlist returns early, so the service keeps its own list and the new one
          // is not attached.
          if ( !oldPlaylist.isSamePlaylist(newPlaylist) ) {
            return;
          }
          // Example: old index 3 still valid but holding another item than the service's, so the
          // item is searched by object, then by URI; -1 when not found leaves the new list's index
          // unchanged.
          int index = oldPlaylist.getCurrentIndex();
          // When the old index names no item of the new list or a different one than the service's,
          // the item is looked up in the new list first as an object, then by URI.
          if ( !newPlaylist.isValidIndex(index) || !AudioItem.isSameItem(newPlaylist.getItem(index), audioService.getCurrentItem()) ) {
            //find current track in new playlist
            AudioItem item = audioService.getCurrentItem();
            if ( item != null ) {
              index = newPlaylist.indexOfItem(item);
              if ( index == -1 ) {
                index = newPlaylist.indexOfUri(item.getUri());
              }
            } else {
              index = -1;
            }
          }
          if ( newPlaylist.isValidIndex(index) ) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copies the service's playback state so the rows show the right play state.
        newPlaylist.setPlaybackState(audioService.getPlaybackState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * Starts the cache-sync task again, as the cache receiver's LOADED handler does. A task still
   * running is cancelled first.
   */
  final void startCacheTask() {
    if ( cacheTask != null ) {
      cacheTask.cancel(true);
    }
    cacheTask = new Podcast12035CacheCleanupTask(this);
    // The task runs with no arguments, as the cache receiver's LOADED handler starts it.
    if ( cacheTask != null ) {
      cacheTask.execute(new Void[0]);
    }
  }
  
  final void setCurrentTime(String text) {
    // Looked up lazily and cached, like the audio receiver's position handler does.
    if ( currentTimeText == null ) {
      currentTimeText = (TextView)findViewById(R.id.time_current);
    }
    if ( currentTimeText != null ) {
      currentTimeText.setText(text);
    }
  }

  final boolean isDownloaded(String uri) {
    // True only when the cache service is bound, the URI is non-empty and a file exists at the
    // cache path for that URI.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getPath(uri)).exists();
  }
  
  /**
   * Both views are set to null or looked up again by code that uses them; onStop clears seekBar.
   */
  SeekBar seekBar;
  TextView currentTimeText;
  
  /**
   * Created and registered in onStart, unregistered and set to null in onStop.
   */
  private Podcast12035$AudioServiceReceiver audioReceiver;
  private Podcast12035$AudioCacheServiceReceiver cacheReceiver;
  private Podcast12035$PlaylistManagerReceiver playlistReceiver;
  private Podcast12035$SetRingtoneReceiver ringtoneReceiver;
  
  /**
   * Cleanup task started by the cache receiver or startCacheTask, cancelled in onStop.
   */
  Podcast12035CacheCleanupTask cacheTask;
  private static final String KEY_LIST_STATE = "listState";
  private Parcelable listState;
  /**
   * The refresh item, or null when the menu has no refresh action or does not exist yet.
   */
  private MenuItem refreshItem;
  /**
   * True for expandable playlists; decides whether the refresh item stays in the options menu.
   */
  private boolean refreshNeeded;
  /**
   * Whether the playlist is expanded by the manager; set from resources in onCreate or restored
   * from the saved state.
   */
  private boolean expandable;
  /**
   * True when a spinner was requested before the refresh item existed.
   */
  private boolean progressWhenReady;
  private String statusText;
  private View infoView;
  /**
   * Item whose track info is being fetched; set by the Info action and cleared in onDestroy or
   * when an asset cannot be opened.
   */
  AudioItem pendingItem;
  /**
   * When set, refreshList may start track 0; onCreate clears it.
   */
  boolean restorePending;
  /**
   * Static, so it is shared by all instances; false hides the download entries in the context
   * menu.
   */
  static boolean downloadsEnabled = true;
  /**
   * Track info texts shown by onPrepareDialog and saved across recreation.
   */
  String infoTitle;
  String infoAlbum;
  String infoArtist;
  String infoYear;
  String infoShoutcast;
  String infoDescription;
  /**
   * The running track info fetch, kept so onDestroy can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Saved scroll offset of the info dialog's scroll view.
   */
  int infoScrollY;

  boolean alive = false;
  
  private int displayRotation = -1;
  
  /**
   * Static and shared by all instances; onCreate uses it to look up the action bar resource by
   * name.
   */
  private static ThemeHelper mThemeHelper = new ThemeHelper();
  
    /**
     * Connection passed to every bind and unbind of the audio service.
     */
    private ServiceConnection audioConnection = new Podcast12035ServiceConnection(this);
  
  
  /**
   * Connection used for the cache service binding made in onStart and released in onStop.
   */
  private ServiceConnection cacheConnection = new Podcast12035CacheConnection(this);
  
  Runnable progressRunnable = new Podcast12035ProgressUpdater(this);
  
  private ImageView albumArt;
  
}
