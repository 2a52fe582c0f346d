/*
 * Handles playlist LOAD, EXPAND and SAVE requests, each processed in turn on the IntentService
 * background thread. A loaded or expanded playlist is kept in a static field, which EXPAND builds
 * on and SAVE writes out. Each step records a status through setStatus, both in a field and in
 * SharedPreferences under this class's own file name; the static query methods use that stored
 * value. Results go out as broadcasts whose actions carry this class's prefix, while extra keys
 * use a shared prefix. A CANCEL intent is acted on in onStartCommand, before queueing, by flagging
 * the service and cancelling the current store and builder.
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

public class Podcast12036_PlaylistManager extends IntentService {
	/**
	 * Static, so a playlist loaded by one run of the service is still available to a later EXPAND
	 * or SAVE after the service is destroyed and recreated within the same process.
	 */
	private static Playlist currentPlaylist;
	private volatile boolean cancelled; // If flag is set from another thread make sure it is volatile
	/**
	 * Mirrors the persisted STATUS value; broadcastError, the not-loaded broadcast and onDestroy
	 * read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Task of the latest load or save, replaced on each one; CANCEL and onDestroy stop it by
	 * setting its state field.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;

	public Podcast12036_PlaylistManager() {
		super("Podcast12036_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is missing, older than maxAge, unreadable, or when open is
	 * cancelled or fails without throwing. A failed open sets ERROR_LOADING here; a cancelled
	 * open sets no status, so the caller reports the cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				long startTime = System.currentTimeMillis();
				
				store.readFile(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// Example with maxAge 3,600,000 ms, one hour: a file stamped 1,800,000 ms
					// before startTime is FRESH, and one stamped 7,200,000 ms before is STALE. An
					// age exactly equal to maxAge still counts as FRESH.
					long fileAge = startTime - store.timestamp;

					// A maxAge of zero or less accepts any age. A negative age, from a timestamp
					// later than startTime, counts as STALE.
					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
						loadedPlaylist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ioe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace(); 
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}

	/**
	 * Lets any ContextWrapper read the last status written by setStatus, returning UNKNOWN if none
	 * was written yet. valueOf throws IllegalArgumentException for stored text that is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Needed for the EXPAND path, which calls this method with status EXPANDED; SAVE has
			// already written SAVING.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.writeFile(this, filename);
					if (!store.isCancelled() && !store.isFailed()) {
						setStatus(PlaylistStatus.SAVED);
						
						// Broadcast an intent to signal that the playlist has been saved 
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);

						// Skips the error path below, which is reached by invalid input, an
						// IOException, or a cancelled or failed write.
						return;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The commit call writes the change to disk synchronously on the worker thread, so the static
	 * queries in other components see it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("STATUS", newStatus.name());
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * Broadcasts the error together with the current status, which is why callers set the status
	 * before calling this method. The filename and playlist id are attached only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Reads the persisted value, so the result reflects the last setStatus call made by any
	 * instance of this class.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store is left running while status is SAVING, so destroying the service does not
		// interrupt a write; CANCEL in onStartCommand has no such exception. The builder is
		// cancelled whenever it is pending or running.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Handles one intent at a time on the worker thread; a null intent or an action it does not
	 * know is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.LOAD".equals(action)) {
				// Written before the filename check, so isLoadingOrExpanding reports true for the
				// whole load, even one that fails at once.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L); 
			
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// A cancel flagged at any point during loadPlaylist wins over its result: the
					// playlist is dropped and CANCELLED_LOADING is sent.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {									
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (loadedPlaylist != null) {
							// Broadcast an intent to signal that the playlist has been loaded
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
								// Set before the broadcast goes out, so receivers can fetch it
								// through getCurrentPlaylist.
								setCurrentPlaylist(loadedPlaylist);
								broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}							
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
							// The status here is NOT_FOUND, STALE or ERROR_LOADING from
							// loadPlaylist, or FRESH if readPlaylist gave back null.
							broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);							
						}
					}
				}
			}
			else if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = getCurrentPlaylist();
			
				if (playlistToExpand == null) {
					// With no playlist loaded or expanded yet in this process, the error broadcast
					// carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String playlistId = playlistToExpand.getId();
					// Each of the four resource ids must be supplied; a missing one defaults to 0,
					// and getStringArray throws Resources.NotFoundException for an id it cannot
					// find.
					int filesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", 0);
					int albumTitlesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", 0);
					int albumDescriptionsId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");
					// Saving is off for an empty filename. A null filename still honours the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					
					// Catches a CANCEL received before this intent started, so no resources are
					// read and no builder is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					}
					else {
						if (playlistToExpand != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Kept in the field before build so the main thread can call
								// cancel on it while the build is under way.
								expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
								if (expander != null) {
									String[] files = resources.getStringArray(filesId);
									String[] albumTitles = resources.getStringArray(albumTitlesId);
									String[] albumDescriptions = resources.getStringArray(albumDescriptionsId);
									String[] trackTypes = resources.getStringArray(trackTypesId);
									expandedPlaylist = expander
										.setDescription(playlistToExpand.getDescription())
										.setImageUrl(playlistToExpand.getImageUrl())
										.setTracks(playlistToExpand.getTracks())
										.setDetailActivity(playlistToExpand.getActivityClassName()).setAdvanceMode(playlistToExpand.getAdvanceMode())
										.addTracks(files, albumTitles, albumDescriptions, trackTypes)
										.build();
								}
							}
						}
					}
						
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported by the check before the build.
					}
					else if (cancelled || (expander != null && expander.isCancelled())) {										
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// Broadcast an intent to signal that the playlist has been expanded
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
								setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}							
							
							if (saveAfterExpanding) {
								// The save that follows replaces EXPANDED with SAVING, then with
								// SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			}
			else if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				Playlist playlistToSave = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");

				// Saves whatever the current playlist is; if it is null or the filename is missing
				// or empty, the result is ERROR_SAVING.
				savePlaylist(playlistToSave, filename);
			}
			else if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.CANCEL".equals(action)) {
				// Ignore this action; instead rely on the Intent received by onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for every startService call before the intent is queued, which is
	 * why CANCEL can stop a job the worker is already running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.CANCEL".equals(action)) {
				// For this action the processing is based on the intent received by onStartCommand
				// rather than the one received in onHandleIntent.
				// This means that we can cancel an existing task but we can't cancel the
				// processing of a CANCEL intent that is already under way.
				cancelled = true;
				// Unlike onDestroy, this cancels the store even while a save is in progress.
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
