/*
 * Serves load, expand and save requests for playlists one at a time on an IntentService worker
 * thread, announcing each result by broadcast. A LOAD reads a stored playlist, rejects it if it is
 * older than a maximum age, and otherwise makes it the static currentPlaylist. EXPAND and SAVE act
 * on that static playlist, so it must be set by a load or by setCurrentPlaylist beforehand. Status
 * changes go to a volatile field and to private SharedPreferences, where the static helpers read
 * them. CANCEL is seen on the main thread in onStartCommand and sets flags the worker tests after
 * each long step.
 */
package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast12040_PlaylistManager extends IntentService {
	
	static final String ACTION_CANCEL = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.action.SAVE";
	
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager.broadcast.ERROR";
	
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * The name carries the class-specific part, so this manager's last status is stored apart from
	 * other manager classes.
	 */
	private static final String PLAYLISTMANAGER_SETTINGS = "com.mivorio.dev341420.app466740.Podcast12040.PlaylistManager";
	private static final String PLAYLISTMANAGER_SETTINGS_STATUS = "STATUS";

    /**
     * Shared across service instances. It is null until a load or expand succeeds or
     * setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Written on the worker thread and read or changed from onStartCommand and onDestroy on the
     * main thread, hence volatile.
     */
    private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;

    /**
     * The error and not-loaded broadcasts read this field, so updateStatus must run before they
     * are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistStore playlistFile;
	  
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist; 	
    }

    /**
     * Gives UNKNOWN if no status was ever stored. The stored string must be a PlaylistStatus name,
     * because valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
  	  PlaylistStatus status = PlaylistStatus.UNKNOWN;
  	  SharedPreferences settings = context.getSharedPreferences(PLAYLISTMANAGER_SETTINGS, Context.MODE_PRIVATE);
  	  if (settings != null) {
  		  if (settings.contains(PLAYLISTMANAGER_SETTINGS_STATUS))
  			  status = PlaylistStatus.valueOf(settings.getString(PLAYLISTMANAGER_SETTINGS_STATUS, PlaylistStatus.UNKNOWN.name()));
  	  }
  	  return status;
    }

    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * While an expand runs, both isLoading and isSaving report true.
     */
    static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    static boolean isSaving(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

	public Podcast12040_PlaylistManager() {
		super("Podcast12040_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before the intent is queued, so a cancel takes effect during
		// the request that onHandleIntent is running.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Super below still queues the cancel intent, and onHandleIntent treats it as a no-op.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Marks an unfinished store cancelled, except while the status is SAVING, so a write is
		// not cut short.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && ((playlistFile.isPending()) || (playlistFile.isRunning()))) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is 86,400,000 ms, one day. A zero or negative value disables the age
				// check.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000 * 3600 * 24));
				
				if ((filename == null) || ("".equals(filename))) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// Any cancellation overrides the outcome. A playlist that was read is
					// discarded, not made current. A builder left from an earlier expand by this
					// instance counts too.
					if ((cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								final Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver that calls getCurrentPlaylist
                                // gets the new playlist.
                                setCurrentPlaylist(loadedPlaylist);
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						}
						else {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: STALE, NOT_FOUND
							// or ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
        		// Snapshot of the shared playlist, so a concurrent setCurrentPlaylist does not
        		// change which playlist is expanded.
        		final Playlist playlistToBeExpanded = currentPlaylist;

				if (playlistToBeExpanded != null) {
					// Each id must name a string-array resource. The default 0 names none, and
					// getStringArray would throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name forces this to false. With a null name the flag stands,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;

					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());
						// Returning here keeps the later cancellation check from broadcasting the
						// error a second time.
						return;
					}
					else if (playlistToBeExpanded != null) {
		    			Resources rc = getResources();
		            	if (rc != null) {
			    			// Held in the field before building starts, so a CANCEL can call
			    			// cancel on it mid-build.
			    			expander = new PlaylistBuilder(playlistToBeExpanded.getId(), playlistToBeExpanded.getTitle());
			            	if (expander != null) {
				            	final String[] basePaths = rc.getStringArray(filesResId);
				            	final String[] titles = rc.getStringArray(titlesResId);
				            	final String[] descriptions = rc.getStringArray(descriptionsResId);
				            	final String[] trackTypes = rc.getStringArray(trackTypesResId);
			                	// The builder starts from the current playlist's tracks and
			                	// metadata, adds the tracks described by the four parallel arrays,
			                	// and builds a new playlist.
			                	expandedPlaylist = expander.setTracks(playlistToBeExpanded.getTracks()).setLink(playlistToBeExpanded.getLink()).setDescription(playlistToBeExpanded.getDescription()).setImageUrl(playlistToBeExpanded.getImageUrl()).setDetailActivity(playlistToBeExpanded.getActivityClassName()).setAdvanceMode(playlistToBeExpanded.getAdvanceMode()).addTracks(basePaths, titles, descriptions, trackTypes).build();
			            	}
		            	}
	            	}
					
					// Catches a cancel that arrived while building. Since the early cancelled case
					// returned, this sends the only cancellation broadcast.
					if ((cancelled) || ((expander != null) && (expander.isCancelled()))) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());
					}
					else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist means a later SAVE writes the expanded
                            // version.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
		            	
						// savePlaylist runs after EXPANDED is broadcast, and its own broadcast
						// reports SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
						
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					// No playlist means no id, so this error broadcast has neither a filename nor
					// a playlist id.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Uses the playlist current at the time this intent is handled. If it is null,
				// savePlaylist reports ERROR_SAVING.
				Playlist playlistToBeSaved = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToBeSaved, filename);
	       }
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	
	// PRIVATE HELPERS
	
	private void updateStatus(PlaylistStatus newStatus)  {
		// Sets the field, then commits synchronously so getStatus in other components sees the
		// change at once. Whether the commit succeeded is not checked.
		status = newStatus;
		SharedPreferences settings = getSharedPreferences(PLAYLISTMANAGER_SETTINGS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString(PLAYLISTMANAGER_SETTINGS_STATUS, newStatus.name());
				ed.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String currentTrack)  {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The second argument is sent as EXTRA_PLAYLIST_ID, and callers pass a playlist id or
		// null; null arguments are omitted.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (currentTrack != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, currentTrack);
		}
		sendBroadcast(broadcast);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;

		// A field rather than a local, so a CANCEL or onDestroy can mark it cancelled during
		// readFile.
		playlistFile = new PlaylistStore();

		if (playlistFile != null) {
	        try {
	        	// Read before readFile, so slow reading does not count toward the age.
	        	long currentMillisecs = System.currentTimeMillis();

	        	playlistFile.readFile(this, filename);
	        	
	        	if ((!playlistFile.isCancelled()) && (!playlistFile.isFailed())) {
		        	long ageOfPlaylistInSecs = (currentMillisecs - playlistFile.timestamp);
		        	
		        	// For maxAge 86,400,000 ms, a file saved 100,000,000 ms ago is too old, and
		        	// one stamped in the future has a negative age; both set STALE and return
		        	// null.
		        	if ((maxAgeMillisecs > 0) && ((ageOfPlaylistInSecs < 0) || (ageOfPlaylistInSecs > maxAgeMillisecs))) {
		        		updateStatus(PlaylistStatus.STALE);
		        	}
		        	else {
		        		loadedPlaylist = playlistFile.readPlaylist(this);
		        		updateStatus(PlaylistStatus.FRESH);
		        	}
	        	}
	        	else if (playlistFile.isFailed()) {
	        		updateStatus(PlaylistStatus.ERROR_LOADING);
	        	}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, which it extends, so a missing file is NOT_FOUND
				// rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}       	
		}

		return loadedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist or a missing or empty name fails at once with ERROR_SAVING.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Repeated because the expand path calls this method without going through the SAVE
			// branch.
			updateStatus(PlaylistStatus.SAVING);		

			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					if (playlistFile != null) {
						playlistFile.writeFile(this, filename);
						// Reached only if writeFile did not throw. Any IOException instead gives
						// ERROR_SAVING and an error broadcast.
						updateStatus(PlaylistStatus.SAVED);

						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);			    		
					}
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

}
