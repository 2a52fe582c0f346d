/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker thread
 * and sends a broadcast for each result. Loading reads a PlaylistStore file and keeps the playlist
 * only when the file's timestamp is within a maximum age; the playlist is then placed in the
 * static playlist field. Expanding builds a new playlist from that static one plus tracks from
 * four string-array resources and stores the result in the same field; an optional save follows.
 * Each status change goes to a field and to private SharedPreferences, where the static getStatus
 * and isLoading-style helpers read it. Cancellation happens in onStartCommand, which sets flags
 * and cancels the store or builder the worker thread is using.
 */
package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast12023_PlaylistManager extends IntentService {

	/**
	 * Names the private preferences file and key under which setStatus saves the current
	 * PlaylistStatus.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.action.CANCEL";

	/**
	 * These extra keys have no Podcast12023 segment, while the actions and broadcasts do.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME";		
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING";							
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev341420.app466740.Podcast12023.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS";

	/**
	 * Written on the main thread by a cancel intent and read by the worker thread; this class
	 * never clears it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so every instance of this service, and any caller using getPlaylist or setPlaylist,
	 * sees the same playlist.
	 */
	private static Playlist playlist;
	/**
	 * Fields rather than locals, so that cancel handling and onDestroy can reach the builder or
	 * store in use.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore store;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast12023_PlaylistManager() {
		super("Podcast12023_PlaylistManager");
		
	}
	
	static Playlist getPlaylist() {
		return playlist;
	}
	
	/**
	 * Returns a playlist only for a successful, uncancelled, fresh enough read; otherwise it
	 * returns null, and status records why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		
		store = new PlaylistStore();
		if (store != null) {
			
			try {
				// Taken before the file read, so the read time is not counted in the file's age.
				long nowMillisecs = System.currentTimeMillis();				
				store.readFile(this, filename);
				
				// continue only if not cancelled or failed
				if (!store.isCancelled() && !store.isFailed()) {
					
					// check playlist data not too old
					long elapsedMillisecs = (nowMillisecs - store.timestamp);					
					// A maximum age of 0 or less skips this check. With a 3,600,000 ms limit, a
					// file written 4,000,000 ms ago is STALE; a timestamp later than now makes
					// elapsed negative and is also STALE.
					if (maxAgeMillisecs > 0 && (elapsedMillisecs < 0 || elapsedMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);						
					} else {
						result = store.readPlaylist(this);						
						setStatus(PlaylistStatus.FRESH);						
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);								
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Gives the last persisted status, or UNKNOWN when none has been stored, whether or not a
	 * service instance is running.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {            	
            	String enumName = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            	// Enum.valueOf throws IllegalArgumentException for a stored name that matches no
            	// PlaylistStatus constant.
            	result = PlaylistStatus.valueOf(enumName);
            }
        }
        
        return result;
	}
	
	static void setPlaylist(Playlist value) {
		playlist = value;
	}
	
	/**
	 * Without a playlist or a non-empty filename, the save stops with ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);						
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		store = new PlaylistStore(playlist);
		
		if (store == null) {
			return;
		}
		
		try {
			store.writeFile(this, filename);

			// A cancellation during writeFile is reported as ERROR_SAVING.
			if (cancelled || store.isCancelled() || store.isFailed()) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}

            setStatus(PlaylistStatus.SAVED);
            
            Intent broadcast = new Intent();
    		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    		broadcast.putExtra(EXTRA_FILENAME, filename);
    		sendBroadcast(broadcast);     				
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);			
			broadcastError(filename, null);					
		}
	}

	/**
	 * The synchronous commit makes the new status readable through getStatus before any broadcast
	 * that follows.
	 */
	private void setStatus(PlaylistStatus value) {

		status = value;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Puts the status field into the broadcast, so each caller sets the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast); 			
	}
	
	//Returns true if playlist expansion is in progress
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		} 
		
		return result;
	}
	
	//Returns true if playlist loading or expansion is in progress
	static boolean isLoading(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		} 
		
		return result;
	}	

	//Returns true if playlist saving or expansion is in progress
	static boolean isSaving(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		} 
		
		return result;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A store that is saving is not cancelled on destroy; only a non-saving store is stopped
		// here.
		if (status != PlaylistStatus.SAVING) {
			// cancel load if in progress
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		
		// cancel expander if in progress
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the caller gives no maximum age.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);  // 1 day (in millisecs)				

				if (filename != null && !"".equals(filename)) {
					
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Any cancel signal overrides the load result, including a playlist that was
					// read successfully.
					if (cancelled || (store != null && store.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);							
					} else if (playlist != null) {
						
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            Podcast12023_PlaylistManager.setPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
						
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left. It is ERROR_LOADING if the store
						// failed without throwing.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast); 
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);						
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist sourcePlaylist = Podcast12023_PlaylistManager.getPlaylist();
				
				if (sourcePlaylist != null) {
					Playlist targetPlaylist = null;
					
		            String sourcePlaylistId = sourcePlaylist.getId();
					// Each of the four ids must name a string-array resource; getStringArray
					// throws Resources.NotFoundException for an id that does not resolve,
					// including the default 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);					
					// An empty filename turns saving off, but a null one does not; with the flag
					// set, savePlaylist then fails with ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));					

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);						
						broadcastError(null, sourcePlaylist.getId());
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
							
						if (res != null) {					
						
							expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Copies the source's id, title, metadata and tracks into the
								// builder, then appends the resource tracks and builds the result.
								targetPlaylist = expander.setDescription(sourcePlaylist.getDescription()).
										setImageUrl(sourcePlaylist.getImageUrl()).
										setLink(sourcePlaylist.getLink()).
										setTracks(sourcePlaylist.getTracks()).
										setDetailActivity(sourcePlaylist.getActivityClassName()).setAdvanceMode(sourcePlaylist.getAdvanceMode()).
										addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Skips a repeat broadcast when CANCELLED_EXPANDING was already set by the
					// check before the build.
					if (cancelled || (expander != null && expander.isCancelled())) {
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, sourcePlaylistId);
						}
					} else if (targetPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);  
						
						if (targetPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            // The static playlist is replaced first, so a receiver of the expanded
				            // broadcast reads the new playlist.
				            Podcast12023_PlaylistManager.setPlaylist(targetPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, targetPlaylist.getId());
							sendBroadcast(broadcast);
						}
						
						// Saving happens after the EXPANDED broadcast, on the same thread, and
						// sends its own SAVED or error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(targetPlaylist, filename);
						}						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);												
						broadcastError(null, sourcePlaylistId);
					}					
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);				
					broadcastError(null, null);										
				}

			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = Podcast12023_PlaylistManager.getPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);					
					
				savePlaylist(playlist, filename);	
				
			} else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				cancelled = true;
				
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which also cancels a builder that is
				// pending or running.
				stopSelf();  
			}
		}
		// The intent is still passed on and queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
