/*
 * Runs playlist load, expand and save jobs in the background as an IntentService, picking the job
 * from the incoming intent's action and reporting the outcome as a broadcast. Loading reads a
 * stored playlist file and accepts it only if its timestamp is within a maximum age. Expanding
 * rebuilds the current playlist with tracks taken from string-array resources, and can then save
 * the result. Saving writes the current playlist to a named file. A resulting playlist is handed
 * over through a static field that receivers read with getCurrentPlaylist, while progress is kept
 * both in an instance field and in private shared preferences that the static status helpers
 * query.
 */
package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast12018_PlaylistManager extends IntentService
{
  /**
   * CLASS_UID serves as the shared-preferences file name and as the prefix of the action and
   * broadcast names, so these names belong to this class alone.
   */
  private static final String CLASS_UID = "com.mivorio.dev341420.app466740.Podcast12018.PlaylistManager";
  private static final String PREFS_FILENAME = CLASS_UID;
  private static final String CLASS_TAG = "Podcast12018_PlaylistManager";

  public static final String ACTION_LOAD = CLASS_UID + ".action.LOAD";
  public static final String ACTION_EXPAND = CLASS_UID + ".action.EXPAND";
  public static final String ACTION_SAVE = CLASS_UID + ".action.SAVE";
  public static final String ACTION_CANCEL = CLASS_UID + ".action.CANCEL";

  /**
   * Extra keys use a fixed prefix without CLASS_UID, so they are the same strings as the extra
   * keys of Podcast12019_PlaylistManager.
   */
  public static final String EXTRA_PREFIX = "com.mivorio.dev341420.app466740.PlaylistManager.extra.";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in int before it is widened to
   * long.
   */
  public static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

  public static final String BROADCAST_PREFIX = CLASS_UID + ".broadcast.";
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  /**
   * Static, so it outlives any one service instance; it is set after a successful load or expand
   * and read by receivers of the matching broadcast.
   */
  private static Playlist currentPlaylist = null;
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    Podcast12018_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * In-memory copy of the last status, used for broadcast extras and by onDestroy; setStatus keeps
   * the persisted copy in step.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the IntentService worker thread, and both sides read or mark these tasks.
   */
  private volatile PlaylistStore storage;
  private volatile PlaylistBuilder expander;
  /**
   * Only a cancel intent sets this, and nothing clears it, so it stays set for the rest of this
   * service instance.
   */
  private volatile boolean cancelled;

  public Podcast12018_PlaylistManager()
  {
    // The name given to IntentService names its worker thread.
    super(CLASS_TAG);
  }

  /**
   * These helpers read the persisted status, so any component with a context can query progress
   * without a reference to the running service.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns UNKNOWN when no status has been stored yet; stored values come from setStatus via
   * name(), so valueOf maps them back to the same constant.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      
      result = PlaylistStatus.valueOf(statusString);
    }
    
    return result;
  }

  /**
   * commit() writes synchronously, so a getStatus call made after this returns sees the new value.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    
    SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    
    // Broadcast an error message to tell the reciever that something went wrong
    
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name tells receivers which failure occurred, for example ERROR_SAVING or
    // CANCELLED_EXPANDING; the filename and id extras are added only when non-null.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    
    sendBroadcast(broadcastIntent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // If we are told to stop, then cancel any in-progress loading or expanding

    if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
      storage.state = TaskState.CANCELLED;
    }
    
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      final String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action)) {
        // Status is set before the filename is checked, so it reads LOADING even for a request
        // that fails at once.
        setStatus(PlaylistStatus.LOADING);

        // Load the playlist from 'filename'

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A max age of zero or less turns off the freshness check in loadPlaylist.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
        
        if (filename != null && !"".equals(filename)) {
          // Load the playlist
          
          Playlist playlist = loadPlaylist(filename, maxAge);
          
          // Checked after loadPlaylist returns because a cancel intent can arrive on the main
          // thread while the read runs; cancellation wins even if a playlist was read.
          if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              
              // Broadcast playlist data
              
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // Receivers pick up the playlist itself via getCurrentPlaylist()
            
              currentPlaylist = playlist;
              
              // currentPlaylist is assigned before sendBroadcast, so a receiver that calls
              // getCurrentPlaylist sees the new playlist; the status stays FRESH, as loadPlaylist
              // set it.
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);

              sendBroadcast(broadcastIntent);
            }
          }

          else {
            Intent broadcastIntent = new Intent();
            // Broadcast that we couldn't load the playlist
            
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status explains the miss: STALE for an expired file, NOT_FOUND, ERROR_LOADING,
            // FRESH if readPlaylist returned null, or still LOADING when the store failed without
            // throwing.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(broadcastIntent);
            
          }
        }
        else {
          // A missing or empty filename is reported as ERROR_LOADING; broadcastError leaves out
          // the filename extra only when it is null.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }

      } // LOAD
      
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist expanded = null;

        // Takes a local copy of the static playlist, so the build works from one source even if
        // the static field is reassigned meanwhile.
        Playlist originalPlaylist = currentPlaylist;

        if (originalPlaylist != null) {
          String id = originalPlaylist.getId();
          
          // All four resource-id extras are needed: a missing one defaults to 0, which is not a
          // valid resource id, and getStringArray rejects it with Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          
          String filename = intent.getStringExtra(EXTRA_FILENAME);

          // A null filename passes the empty-string test, so saving can still be requested;
          // savePlaylist then rejects the null name and reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            
            broadcastError(null, originalPlaylist.getId());
          }
          else if (originalPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The builder is stored in the field before building so onStartCommand or onDestroy
              // can cancel it while build runs.
              expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getTitle());
              
              if (expander != null) {
                String[] streamingUrls = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                
                // The new playlist keeps the original's id, title and metadata, and only the
                // tracks come from the resource arrays.
                expanded = expander.setDescription(originalPlaylist.getDescription())
                    .setImageUrl(originalPlaylist.getImageUrl())
                    .setLink(originalPlaylist.getLink())
                    .setAuthor(originalPlaylist.getAuthor())
                    .setDetailActivity(originalPlaylist.getActivityClassName()).setAdvanceMode(originalPlaylist.getAdvanceMode())
                    .addTracks(streamingUrls, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }
          
          // Between setting EXPANDING and this check, the status can become CANCELLED_EXPANDING
          // only in the early-cancel branch, which has already broadcast its error, so nothing
          // more is sent.
          if (status == PlaylistStatus.CANCELLED_EXPANDING) {
            // The skipped build has already been reported above.
          }
          else if (cancelled || (expander != null && expander.isCancelled())) {
            // Covers a cancel that arrived while the builder was running.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null, id);
          }
          else if (expanded != null) {
            // On success the expanded playlist replaces currentPlaylist before the broadcast, in
            // the same way as a load.
            setStatus(PlaylistStatus.EXPANDED);

            if (expanded != null) {
              Intent broadcastIntent = new Intent();
              
              // Broadcast playlist data
              
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // Receivers pick up the playlist itself via getCurrentPlaylist()
            
              currentPlaylist = expanded;
              
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
              
              sendBroadcast(broadcastIntent);
            }
            
            // The save runs after the EXPANDED broadcast, so receivers get that first and then
            // either SAVED or an error.
            if (saveAfterExpanding) {
              savePlaylist(expanded, filename);
            }

          }
          else {
            // Reached when build returned null without being cancelled.
            setStatus(PlaylistStatus.ERROR_EXPANDING);

            broadcastError(null, id);
          }
        }
        else {
          // With no current playlist there is nothing to expand, so the error carries neither
          // filename nor id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);

          broadcastError(null, null);
        }
      }

      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);

        // Save the playlist to 'filename'

        String filename = intent.getStringExtra(EXTRA_FILENAME);

        // Saves whatever playlist the last load or expand left in the static field; savePlaylist
        // reports ERROR_SAVING if there is none.
        savePlaylist(currentPlaylist, filename);
      }

      else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand()
      } // CANCEL
      
    } // intent != null
  } // onHandleIntent()

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
    // cancel takes effect while an earlier job is still on the worker thread; unlike onDestroy, it
    // also marks a store that is saving.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      
      if (storage != null) {
        storage.state = TaskState.CANCELLED;
      }
      
      if (expander != null) {
        expander.cancel();
      }
      
      stopSelf();
    }
    
    // The cancel intent is still queued here, and it reaches onHandleIntent, where it does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Loads the playlist from 'filename'
   * 
   * @param filename name of playlist data file to load
   * @param maxAge max age of playlist data in milliseconds
   * @return playlist loaded from datafile, or null if there wasn't one
   */

  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    
    // The new store replaces the field so that a cancel reaches the store in use.
    storage = new PlaylistStore();
    
    if (storage != null) {
      try
      {
        // now is taken before the read, so time spent reading does not add to the file's age.
        long now = System.currentTimeMillis();
        
        storage.readFile(this, filename);
        // A cancelled or failed read leaves playlist null and the status unchanged.
        if (!storage.isCancelled() && !storage.isFailed()) {
          long age = now - storage.timestamp;
          
          // With the default max age of 86,400,000 ms, a file stamped 90,000,000 ms ago is stale
          // and playlist stays null; a timestamp later than now gives a negative age and also
          // counts as stale.
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            // Playlist file needs updating (i.e. it has expired)
            
            setStatus(PlaylistStatus.STALE);
          }
          else {
            // Playlist file is still fresh
            
            playlist = storage.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException notfound)
      {
        // Caught before IOException because FileNotFoundException is its subclass, so a missing
        // file gets its own status.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Saves the playlist to 'filename'
   * 
   * @param playlist playlist to save
   * @param filename filename of dataset file to save playlist to
   */

  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename)) {
      // Set again here because a save that follows an expand arrives with status EXPANDED.
      setStatus(PlaylistStatus.SAVING);

      // The store is kept in the field so a cancel intent can mark it during the write.
      storage = new PlaylistStore(playlist);
      
      if (storage != null) {
        try
        {
          storage.writeFile(this, filename);

          // A write that returns without throwing but ends cancelled or failed is reported as
          // ERROR_SAVING, not as a cancel status.
          if (storage.isCancelled() || storage.isFailed()) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
          }
          
          setStatus(PlaylistStatus.SAVED);
          
          Intent broadcastIntent = new Intent();
          
          // Broadcast which filename we saved to
          
          broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);

          sendBroadcast(broadcastIntent);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          
          setStatus(PlaylistStatus.ERROR_SAVING);

          broadcastError(filename, null);
        }
      }
    }
    else {
      // A null playlist, or a null or empty filename, is reported at once without touching
      // storage.
      setStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(filename, null);
    }
  }

}
