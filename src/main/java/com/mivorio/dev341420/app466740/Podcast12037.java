/*
 * Shows one podcast's episode list and keeps its Playlist in step with a bound AudioService for
 * playback and a bound AudioCacheService for downloads. onCreate either asks the playlist manager
 * service to load or expand the playlist, with results coming back through
 * PlaylistManagerReceiver, or builds it directly from resource arrays. onStart binds both services
 * and registers four receivers, and onStop undoes these after saving an expandable playlist.
 * Buttons, options items and context-menu groups become intents or calls to those services.
 * Track-info dialogs are filled from fields that onSaveInstanceState keeps across recreation.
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

public class Podcast12037 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Added to every list or context-menu position to get a playlist index; nothing in this class
	 * changes it from 0, so list positions and track indexes coincide.
	 */
	private int listOffset = 0;
	/**
	 * -1 means not yet resolved; onCreate replaces it with UiHelper.getActivityIndex, and it is
	 * passed to the UiHelper theming and title calls.
	 */
	int themeId = -1;
	/**
	 * Main-thread handler that posts the track-info error and update runnables after
	 * onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * The playlist shown in the list; the playlist receiver replaces it wholesale, and it stays
	 * null until a load, expansion or direct build finishes, so most code checks it first.
	 */
	Playlist playlist;
	/**
	 * The same connection instances must be passed to both bindService and unbindService, so they
	 * are created once per activity.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(Podcast12037.this); 
    /**
     * Cleared in onDestroy; null means no service is available, and most uses are guarded by a
     * null check or by isCurrentTrackPlaying.
     */
    AudioService audioService = null;	
	
    private ServiceConnection audioCacheConnection = new AudioCacheConnection4(Podcast12037.this);
    /**
     * Bound means the connection has reported in, and requested means bindService was called.
     * onStart binds only when both are false and onStop unbinds when either is true, so no second
     * bind is issued while one is outstanding.
     */
    boolean audioCacheBound = false;
    private boolean audioCacheBindRequested = false;
	AudioCacheService audioCacheService = null;
	CacheStore cacheStatusProvider = null;
	/**
	 * Started by the cache receiver after this screen's cache file loads; onStop cancels and
	 * clears it.
	 */
	PodcastCacheCheckTask2 cacheLoadTask;
	private Podcast12037$AudioCacheServiceReceiver audioCacheReceiver;
	
	private Podcast12037$AudioServiceReceiver audioServiceReceiver;
	private Podcast12037$SetRingtoneReceiver ringtoneReceiver;
	private Podcast12037$PlaylistManagerReceiver playlistReceiver;
	
	private boolean retainingInstance = false;
	/**
	 * List scroll state saved with the instance; onRestoreInstanceState stores it, and onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Looked up lazily and cleared in onStop and after each play, so the next setTrackTitle finds
	 * the current layout's view.
	 */
	private TextView trackTitleView = null;
	SeekBar seekBar = null;
	TextView currentTimeView = null;

	private PlayMode streamType = PlayMode.STREAM;
	/**
	 * One toast is reused for repeat-mode messages, so quick taps replace the text instead of
	 * queuing several toasts.
	 */
	private Toast statusToast = null;
	
	private static ThemeHelper uiHelper = new ThemeHelper();

	/**
	 * Same bound/pending pair as for the cache: playTrackAt and startAudioService set pending
	 * before bindService, and onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBindPending = false;
	/**
	 * These switches gate the ringtone, notification, alarm and share entries; only canShareTrack
	 * starts true, and this class never changes any of them.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShareTrack = true;
	private boolean shareHistoryEnabled = false;
	boolean unusedFlag = false;
	/**
	 * Must be true for the download entries to appear in the context menu.
	 */
	private static boolean downloadOptionsEnabled = true;
	/**
	 * refreshMenuItem is non-null only while the options menu holds a refresh entry, which
	 * needRefreshAction decides; onCreate sets that flag for expandable playlists.
	 */
	private MenuItem refreshMenuItem = null;
	private boolean needRefreshAction = false;
	
	private DelayedRunner callbackWrapper = new DelayedRunner(new PodcastCallback(this));
	
	Runnable pendingRunnable = new Podcast12037UpdateRunnable(this);
	private String statusText = null;
	
	// Track info dialog state
	private View trackInfoView;
	/**
	 * Track-info dialog data: showingTrackInfo says dialog 2 should be filled, trackInfoItem is
	 * the track whose info is being fetched, and the strings are what dialog 2 shows; all are
	 * saved in onSaveInstanceState and read back in onCreate.
	 */
	boolean showingTrackInfo = false;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True when the resource arrays describe tracks that the playlist manager must expand; it
	 * decides how onCreate and onRestart get the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable = false;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean refreshSpinnerPending = false;
	/**
	 * When set, refreshListView starts track 0 if the service is stopped, or paused on another
	 * playlist, and then clears the flag; onCreate resets it to false.
	 */
	boolean autoPlayPending = false;
	private ImageView backgroundImage = null;
	private int displayRotation = -1;

	/**
	 * Builds the share text for a track: the title, then the artist, album and formatted date that
	 * are present, comma-separated inside parentheses, then a space and the URI. Example: title T
	 * with artist A and no album or date gives "T (A) uri". A track with no title yields only its
	 * URI, and a null track passes an empty string to R.string.listening_to.
	 */
	private String buildTrackDescription(final AudioItem track) {
		String trackText = "";
		boolean hasArtist;
		boolean hasAlbum;
		boolean hasDate;
		if(track != null) {
			final String trackTitle = track.getTitle();
			if(trackTitle != null && trackTitle.length() > 0) {
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getDate();
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasDate = year != null && year.length() > 0;

				trackText = trackTitle;
				if(hasArtist || hasAlbum || hasDate) {
					trackText += " (";
					if(hasArtist) {
						trackText += artist;
						if(hasAlbum) {
							trackText += ", " + album;
						}
						if(hasDate) {
							// The stored date string is parsed and shown as an abbreviated date in
							// the device's format.
							trackText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasAlbum) {
						trackText += album;
						if(hasDate) {
							trackText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasDate) {
						trackText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					trackText += ")";
				}

				// trackText holds at least the non-empty title here, so the URI is always preceded
				// by a space.
				if(trackText.length() > 0) {
					trackText += " ";
				}
				trackText += track.getUri();
			} else {
				final String fileUri = track.getUri();
				if(fileUri != null && fileUri.length() > 0) {
					trackText = track.getUri();
				}
			}
		}
		// The built text becomes the format argument of R.string.listening_to.
		return getString(R.string.listening_to, trackText);
	}
	
	/**
	 * Asks SetRingtoneService to install the playlist track at position as a ringtone,
	 * notification or alarm sound, sending the track, its folder and the RingtoneManager type.
	 * Each failed precondition ends in a toast instead: no mounted external storage, no playlist,
	 * an invalid index, a live stream, or a ringtone request on a device without telephony.
	 */
	private void setAsRingtone(final int position, final int type) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem track = null;
				// An out-of-range position leaves track null, which leads to the "could not get
				// selected item" toast.
				if(playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if(track != null) {
					if(track.getTrackType().isLiveStream()) {
						Toast.makeText(Podcast12037.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
							Toast.LENGTH_LONG).show();
					} else {
						final TelephonyManager telephonyManager =
							(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// getPhoneType returns 0 (PHONE_TYPE_NONE) on devices with no phone radio,
						// and a missing TelephonyManager is treated as supported. Only
						// TYPE_RINGTONE is blocked; notification and alarm sounds still go
						// through.
						final boolean phoneSupported =
							telephonyManager == null || telephonyManager.getPhoneType() != 0;
						if(!phoneSupported && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Podcast12037.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent serviceIntent = new Intent(Podcast12037.this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", track);
							serviceIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
							startService(serviceIntent);
						}
					} 
				} else {
					Toast.makeText(Podcast12037.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast12037.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast12037.this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis
	 * along. onCreate uses 0 when track info is being restored and one day (24*60*60*1000 =
	 * 86,400,000 ms) otherwise; the playlist receiver handles the LOADED and NOT_LOADED
	 * broadcasts.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		
	    final Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.action.LOAD",
            	null, Podcast12037.this, Podcast12037_PlaylistManager.class);
	    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12037_playlist.json");
	    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	    startService(serviceIntent);
	}
	
	/**
	 * Creates the adapter on the first call, or points the existing one at the current playlist
	 * and cache. It then restores the scroll position written by savePlaybackPosition and finally
	 * carries out a pending auto-play.
	 */
	void refreshListView(final ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				// The cache service may still be null here; a later call sets it on the existing
				// adapter once the service is bound.
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast12037);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's previous cache store in place;
					// onStop clears it explicitly.
					if(audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}

			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				// The defaults of 0 put the first row at the top when nothing has been saved yet.
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
	            listView.setSelectionFromTop(listIndex, listTop);
			}

			// Auto-play fires only once, because the flag is cleared whether or not playback was
			// started.
			if(autoPlayPending && playlist != null && audioService != null) {
				final boolean currentlySelected = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback is not interrupted if the service is playing, or is paused on this same
				// playlist.
				if(audioService.isStopped() ||
						(audioService.isPaused() && !currentlySelected)) {
					// Index 0, the first entry, is played whatever was selected before.
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}
	
	/**
	 * Applies the repeat mode to the service and the playlist, stores its name under REPEAT_MODE
	 * in a shared preferences file, and shows message in the reused status toast when one is
	 * given. The repeat indicator reads that preference to choose the next mode, so it must be
	 * written on every change.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

	    // Save the repeat mode so it can be restored the next time playback starts
	    final SharedPreferences settings = getSharedPreferences(
	    	"com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
		if(settings != null) {
	        final SharedPreferences.Editor editor = settings.edit();
	        if(editor != null) {
	            editor.putString("REPEAT_MODE", repeatMode.name());
	            // commit writes synchronously, so the next tap on the repeat indicator reads the
	            // new value.
	            editor.commit();
	        }
		}

	    if(message != null && message.length() > 0) {
	    	if(message != null && message.length() > 0) {
	    		if(statusToast == null) {
	    			statusToast = Toast.makeText(Podcast12037.this, "", Toast.LENGTH_SHORT);
	    		}
	    		if(statusToast != null) {
	    			statusToast.setText(message);
	    			statusToast.show();
	    		}
	    	}
	    }
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
    		final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Stores the text in statusText so onSaveInstanceState can keep it, and shows it once the
     * title view can be found.
     */
    void setTrackTitle(final String text) {
    	statusText = text;
    	if(trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

    void setCurrentTimeText(final String text) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
    }

    // True when the audio cache holds a downloaded file for the given URI.
    boolean hasCachedFile(final String uri) {
    	// The check looks for a file at audioCacheService.getPath(uri); an unbound cache or a null
    	// or empty URI counts as not cached.
    	return audioCacheService != null && uri != null && uri.length() > 0 &&
    		new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts playback of the playlist entry at position. It selects the entry, hands the playlist
     * to the service and sends a play intent with the index, plus a SEEK_TO value when the cache
     * holds a non-negative resume position for the URI. Without a service or an item only the
     * selection changes. If the service is not bound yet, it is bound here.
     */
    final void playTrackAt(final int position) {
    	if(playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
		final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		final AudioItem track = (AudioItem)adapter.getItem(position);
        if(track != null && audioService != null) {
	    	audioService.setPlaylist(playlist);
	        audioService.refreshPlaylist();
	    	audioService.setActive(true);
	    	final Intent intent = new Intent(audioService.getPlayAction(), null, Podcast12037.this, audioService.getClass());
	        intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);

	        if(audioCacheService != null) {
	        	final int cachePosition = audioCacheService.getInt(track.getUri());
	        	// Negative stored positions are not sent, so no seek is requested for them.
	        	if(cachePosition >= 0) {
	        		intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", cachePosition);
	        	}
	        }

	        // Start the service
	        startService(intent);
	        
	        // Forces setTrackTitle to look the title view up again.
	        trackTitleView = null;
    		if(!serviceBound) {
    			serviceBindPending = true;
    			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
        }
    }

    // Hands the given playlist to the audio service, keeping the track it is playing selected.
    void syncServicePlaylist(final Playlist newPlaylist) {
    	if(audioService != null && newPlaylist != null) {
    		final Playlist playerPlaylist = audioService.getPlaylist();
    		if(playerPlaylist != null) {
    			Playlist.logDebugInfo();
    			// When the service already holds the activity's playlist object, no index fix-up
    			// is needed; otherwise the service's playlist must describe the same list, or
    			// nothing is handed over.
    			if(playerPlaylist != playlist) {
    				if(!playerPlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// If the service's index is unset, or no longer points at the item being
    				// played, the new playlist is searched first by item, then by URI. Example:
    				// the service plays item X, which sits at index 5 of the new playlist, so
    				// index 5 is selected; a result of -1 leaves the new playlist's index as it
    				// was.
    				int selectedTrack = playerPlaylist.getCurrentIndex();
    				if(selectedTrack == -1 ||
    						!AudioItem.isSameItem(playerPlaylist.getItem(selectedTrack), audioService.getCurrentItem())) {

    					// Resolve the selected track based on what's currently playing
    					final AudioItem track = audioService.getCurrentItem();
    					if(track != null) {
    						selectedTrack = newPlaylist.indexOfItem(track);
    						if(selectedTrack == -1) {
    							selectedTrack = newPlaylist.indexOfUri(track.getUri());
    						}
    					} else {
    						selectedTrack = -1;
    					}
    				}
    				if(newPlaylist.isValidIndex(selectedTrack)) {
    					newPlaylist.setCurrentIndex(selectedTrack);
    				}
    			}
    			// Runs for the same object too, so the playback state is copied whenever the
    			// service had a playlist.
    			newPlaylist.setPlaybackState(audioService.getPlaybackState());
    		}
    		// Also reached when the service had no playlist, in which case it simply adopts the
    		// new one.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refreshPlaylist();
    	}
    }
    
	/**
	 * Maps a RingtoneManager type to its display label; any other type throws
	 * IllegalArgumentException, so callers must pass one of the three constants.
	 */
	private String ringtoneTypeLabel(final int ringtoneType) {
		String label = "";
		switch(ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Builds a playlist without loading tracks, using manual advance, the current shuffle mode and
	 * repeat off, and makes it the manager's current playlist. It then asks the manager service to
	 * fill it from the four resource arrays and save it afterwards, and shows the refresh spinner
	 * until the receiver hides it. If the builder returns null, a toast is shown and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
	    final Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.action.EXPAND", null, getApplicationContext(),
	      	Podcast12037_PlaylistManager.class);
	    final Playlist expandedPlaylist = new PlaylistBuilder(this)
	        .setName("Podcast12037/podcast_playlist_466740_341420_12037")
	        .setAdvanceMode(AdvanceMode.MANUAL)
	        .setShuffleMode(resolveShuffleMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12037_Episode")
	        .build();
	    if(expandedPlaylist != null) {
		    // The receiver later reads the result back through getCurrentPlaylist.
		    Podcast12037_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	        // Resource array ids are sent, not the array contents.
	        serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12037_track_files);
		    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12037_track_titles);
		    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12037_track_descriptions);
		    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12037_track_types);
		    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12037_playlist.json");
		    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(serviceIntent);
		    showRefreshProgress();
	    } else {
		    Toast.makeText(Podcast12037.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			final ListView listView = getListView();
			refreshListView(listView);
	    }
	}
	
	/**
	 * Uses the playlist's shuffle mode first, then the service's, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final ShuffleMode resolveShuffleMode() {
		ShuffleMode shuffleMode = null;
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Saves the list scroll position as the first visible row index and that row's top offset in
	 * pixels, which refreshListView passes to setSelectionFromTop. With a playlist it also stores
	 * the playback state name and the current index.
	 */
	private void savePlaybackPosition() {
		final ListView listView = getListView();
		final int listIndex = listView.getFirstVisiblePosition();
		final View view = listView.getChildAt(0);
		// An empty list has no child 0, so the offset defaults to 0.
		final int listTop = view == null ? 0 : view.getTop();
		final SharedPreferences settings = Podcast12037.this.getPreferences(MODE_PRIVATE);
		if(settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is available and holds the same playlist as this screen; it does
	 * not check whether audio is actually playing.
	 */
	final boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Builds the plain-text share intent from the first source available: the active service's
	 * now-playing text plus the current item's URI, then the playlist's current track description,
	 * then the activity title.
	 */
	private Intent buildShareIntent() {
		String currentlyPlaying = "";
		if(audioService != null && audioService.isActive()) {
			
			// Get the now playing text
			String description = audioService.getNowPlayingText();
			if(description != null && description.length() > 0 &&
					!description.equals(getString(R.string.no_track))) {
				currentlyPlaying = getString(R.string.listening_to, description);
			}

			// Add the URI
			final AudioItem item = audioService.getCurrentItem();
			if(item != null) {
				if(currentlyPlaying.length() > 0) {
					currentlyPlaying += " ";
				}
				currentlyPlaying += item.getUri();
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			currentlyPlaying = buildTrackDescription(playlist.getCurrentItem());
		}
		if(currentlyPlaying.length() == 0) {
			final String description = UiHelper.getActivityTitle(this, themeId);
			currentlyPlaying = getString(R.string.listening_to, description);
		}

		// Set up the share intent
	    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, currentlyPlaying);
	    return intent;
	}

	/**
	 * Replaces the refresh item's icon with an indeterminate progress view; if the menu has not
	 * been created yet, the request is deferred through refreshSpinnerPending.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerPending = false;
		} else {
			// Show the spinner once the menu item exists
			refreshSpinnerPending = true;
		}
	}

	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also keeps a deferred spinner from appearing when the menu is built
		// later.
		refreshSpinnerPending = false;
	}

	/**
	 * Starts a fresh cache check task on each call; only the latest one is kept for onStop to
	 * cancel.
	 */
	void startCacheCheckTask() {
		cacheLoadTask = new PodcastCacheCheckTask2(Podcast12037.this);
		if(cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	/**
	 * Publishes the current playlist to the manager, then asks the manager service to write it to
	 * the JSON file; called after a load and from onStop.
	 */
	final void savePlaylist() {
	    final Intent serviceIntent = new Intent("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.action.SAVE",
	    	null, Podcast12037.this, Podcast12037_PlaylistManager.class);
	    serviceIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12037_playlist.json");
	    Podcast12037_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(serviceIntent);
	}

    /**
     * Binds to the audio service with a START intent when it is neither bound nor pending;
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    final void startAudioService() {
    	if(!serviceBound && !serviceBindPending) {
    		serviceBindPending = true;
    		final Intent serviceIntent = new Intent(
    			"com.mivorio.dev341420.app466740.audio.action.START", null, Podcast12037.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
    	    bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    }

	/**
	 * Dialog 0 is the about dialog, 2 the track-info view that onPrepareDialog fills, and 3 a
	 * cancellable progress dialog whose prepare step starts the info fetch; other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
		switch (id) {
        case 0:
        	dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case 2:
        	// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
        	// text and scroll views.
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PodcastDismissListener2(this))
                .setOnCancelListener(new PodcastCancelListener2(this))
                .create();
            break;
        case 3:
        	final ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new PodcastCancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
    }

    /**
     * Inflates the menu and drops share unless shareHistoryEnabled, which stays false in this
     * class. It adds the theme items and keeps or removes refresh; a spinner requested before the
     * menu existed is shown here.
     */
    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {

    	// Create the menu from the menu definition file
	    final MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);

	    // Configure the share menu item
	    if(shareHistoryEnabled) {
		    final MenuItem shareItem = menu.findItem(R.id.share);
		    if(shareItem != null) {
		        final ShareActionProvider shareActionProvider =
		        	(ShareActionProvider)shareItem.getActionProvider();
		        if(shareActionProvider != null) {
			        shareActionProvider.setShareHistoryFileName("share_history.xml");
			        shareActionProvider.setShareIntent(buildShareIntent());
		        }
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }

		// Process any theme options
		UiHelper.addCommonMenuItems(inflater, menu, true);

		if(needRefreshAction) {
			// Configure the refresh menu item
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshSpinnerPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels a running track-info task and drops the activity's references to the service, the
     * track and the background image drawables.
     */
    @Override
    protected void onDestroy() {

    	LifecycleHelper.onDestroy(this);
    	
    	super.onDestroy();

        final AudioService temp = audioService;
    	
		// Cancel any pending task
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        
        // Disconnect the services from the UI
		trackInfoItem = null;
        audioService = null;
        
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    /**
     * Opens the episode screen for the tapped row with a TRACK_INDEX extra. The playlist is first
     * published through Podcast12037_PlaylistManager.setCurrentPlaylist, and the start goes
     * through LifecycleHelper.runDeferred.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int trackIndex = listOffset + position;
        if(trackIndex >= 0) {
            final Intent intent = new Intent(this, Podcast12037_Episode.class);
            // CLEAR_TOP returns to an episode screen already in the task, removing the activities
            // above it, instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast12037_PlaylistManager.setCurrentPlaylist(playlist);					
            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
        }
    	super.onListItemClick(listView, view, position, id);
    }
    
	/**
	 * Handles stop, preferences, refresh, share, the repeat items and goto_current_track itself.
	 * The shuffle items, and repeat items when there is no playlist, fall through to UiHelper and
	 * then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

        // Handle item selection
		boolean handled = false;
        switch (item.getItemId()) {

        case R.id.stop:
            if(audioService != null) {
    	        final Intent intent = new Intent(
    		    	audioService.getStopAction(), null, Podcast12037.this, audioService.getClass());
    	        startService(intent);
            }
        	handled = true;
        	break;

        case R.id.preferences:
            final Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
			startActivity(preferencesIntent);
        	handled = true;
        	break;

        case R.id.refresh:
        	// The scroll position is saved before expanding so refreshListView can restore it when
        	// the rebuilt list arrives.
        	savePlaybackPosition();
        	expandPlaylist();
        	handled = true;
            break;

        case R.id.share:
		    startActivity(buildShareIntent());
        	handled = true;
        	break;

        case R.id.shuffle_mode_on:
			break;
        case R.id.shuffle_mode_off:
			break;
        case R.id.repeat_mode_off:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
            	handled = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
            	handled = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if(playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	handled = true;
        	}
        	break;
        	
        case R.id.goto_current_track:
        	// Opens the episode only when the service holds this playlist and it has a selected
        	// index, the same rule onPrepareOptionsMenu uses for visibility.
        	if(playlist != null && audioService != null) {
        		final boolean selectedTrack = playlist.isSamePlaylist(audioService.getPlaylist());
        		final int trackIndex = playlist.getCurrentIndex();
        		if(selectedTrack && trackIndex != -1) {
		            final Intent intent = new Intent(this, Podcast12037_Episode.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("TRACK_INDEX", trackIndex);

					Podcast12037_PlaylistManager.setCurrentPlaylist(playlist);					
	        		startActivity(intent);
        		} else {
	    	        Toast.makeText(Podcast12037.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		}
        	} else {
    	        Toast.makeText(Podcast12037.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	handled = true;
        	break;

        }

        // Process any menu selections from the theme helper
		return handled || UiHelper.handleMenuItem(Podcast12037.this, item) ||
			super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {

    	LifecycleHelper.onPause(this);

    	super.onPause();
    	
		savePlaybackPosition();
		
		retainingInstance = false;
    }

    /**
     * For dialog 2, each of artist, album, year, shoutcast and description shows its heading,
     * divider and text only when non-empty and hides all three otherwise; the title falls back to
     * a placeholder. For dialog 3 it starts the fetch: a stream info task for live streams, a
     * metadata task on an asset file descriptor for bundled assets, or a file info task otherwise.
     */
    @Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2:
            {
    			if(showingTrackInfo) {
        			if(trackInfoView != null) {

        				// Title
        				final TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
        				if(titleTextView != null) {
        					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
        						titleTextView.setText(trackInfoTitle);
        					} else {
        						titleTextView.setText(getString(R.string.track_has_no_title));
        					}
        				}

        				// Artist
        				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        				final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
        					if(artistHeadingView != null) {
        						artistHeadingView.setVisibility(View.VISIBLE);
        					}
        					if(artistLineView != null) {
        						artistLineView.setVisibility(View.VISIBLE);
        					}
        					if(artistTextView != null) {
        						artistTextView.setText(trackInfoArtist);
        						artistTextView.setVisibility(View.VISIBLE);
        					}
        				} else {
        					if(artistHeadingView != null) {
        						artistHeadingView.setVisibility(View.GONE);
        					}
        					if(artistLineView != null) {
        						artistLineView.setVisibility(View.GONE);
        					}
        					if(artistTextView != null) {
        						artistTextView.setVisibility(View.GONE);
        					}
        				}

        				// Album
        				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
        				final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
        				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        					if(albumHeadingView != null) {
        						albumHeadingView.setVisibility(View.VISIBLE);
        					}
        					if(albumLineView != null) {
        						albumLineView.setVisibility(View.VISIBLE);
        					}
        					if(albumTextView != null) {
        						albumTextView.setText(trackInfoAlbum);
        						albumTextView.setVisibility(View.VISIBLE);
        					}
        				} else {
        					if(albumHeadingView != null) {
        						albumHeadingView.setVisibility(View.GONE);
        					}
        					if(albumLineView != null) {
        						albumLineView.setVisibility(View.GONE);
        					}
        					if(albumTextView != null) {
        						albumTextView.setVisibility(View.GONE);
        					}
        				}

        				// Year
        				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
        				final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
        				if(trackInfoYear != null && trackInfoYear.length() > 0) {
        					if(yearHeadingView != null) {
        						yearHeadingView.setVisibility(View.VISIBLE);
        					}
        					if(yearLineView != null) {
        						yearLineView.setVisibility(View.VISIBLE);
        					}
        					if(yearTextView != null) {
        						yearTextView.setText(trackInfoYear);
        						yearTextView.setVisibility(View.VISIBLE);
        					}
        				} else {
        					if(yearHeadingView != null) {
        						yearHeadingView.setVisibility(View.GONE);
        					}
        					if(yearLineView != null) {
        						yearLineView.setVisibility(View.GONE);
        					}
        					if(yearTextView != null) {
        						yearTextView.setVisibility(View.GONE);
        					}
        				}

        				// Shoutcast
        				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        				final TextView shoutcastTextView =
        					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        					if(shoutcastHeadingView != null) {
        						shoutcastHeadingView.setVisibility(View.VISIBLE);
        					}
        					if(shoutcastLineView != null) {
        						shoutcastLineView.setVisibility(View.VISIBLE);
        					}
        					if(shoutcastTextView != null) {
        						shoutcastTextView.setText(trackInfoShoutcast);
        						shoutcastTextView.setVisibility(View.VISIBLE);
        					}
        				} else {
        					if(shoutcastHeadingView != null) {
        						shoutcastHeadingView.setVisibility(View.GONE);
        					}
        					if(shoutcastLineView != null) {
        						shoutcastLineView.setVisibility(View.GONE);
        					}
        					if(shoutcastTextView != null) {
        						shoutcastTextView.setVisibility(View.GONE);
        					}
        				}

        				// Description
        				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
        				final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
        				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
        					if(descriptionHeadingView != null) {
        						descriptionHeadingView.setVisibility(View.VISIBLE);
        					}
        					if(descriptionLineView != null) {
        						descriptionLineView.setVisibility(View.VISIBLE);
        					}
        					if(descriptionTextView != null) {
        						descriptionTextView.setText(trackInfoDescription);
        						descriptionTextView.setVisibility(View.VISIBLE);
        						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        						if(scrollView != null) {
        							// Posted rather than run now, so it happens after the text
        							// change has been processed.
        							scrollView.post(new PodcastScrollRunnable(this, scrollView));
        						}
        					}
        				} else {
        					if(descriptionHeadingView != null) {
        						descriptionHeadingView.setVisibility(View.GONE);
        					}
        					if(descriptionLineView != null) {
        						descriptionLineView.setVisibility(View.GONE);
        					}
        					if(descriptionTextView != null) {
        						descriptionTextView.setVisibility(View.GONE);
        					}
        				}
        			}
    			}
            }
            break;
        case 3:
        	final AudioItem track = trackInfoItem;
        	if(track != null) {
	    		if(track.getTrackType().isLiveStream()) {
	    			trackInfoItem = track;
	            	final Podcast12037StreamInfoCallback streamTaskCallback = new Podcast12037StreamInfoCallback(Podcast12037.this, track);
		    		final StreamTrackInfoTask streamTask = new StreamTrackInfoTask(streamTaskCallback);
		    		trackInfoTask = streamTask;
		            streamTask.execute(new String[] { track.getUri() });
	    		} else {
	    			trackInfoItem = track;
	            	final PodcastMetadataCallback metadataCallback = new PodcastMetadataCallback(this, track);
	        		if(track.isAsset()) {
	    		    	final MetadataTask metadataTask = new MetadataTask(metadataCallback);
		        			trackInfoTask = metadataTask;
		    		    try {
		    		    	String assetUri = track.getUri();
		    		    	final String folderText = playlist.getFolder();
		    		        // Assets in a playlist folder are opened as folder/uri; a null or
		    		        // empty folder opens the URI directly.
		    		        if(folderText != null && !("".equals(folderText))) {
		    		        	assetUri = folderText + "/" + assetUri;
		    		        }
		    				metadataTask.execute(new AssetFileDescriptor[] { 
		    						getAssets().openFd(assetUri) 
		    				});
		    			} catch (final IOException e) {
		    				e.printStackTrace();
		    				trackInfoTask = null;
		    				trackInfoItem = null;
		    				if(handler != null) {
		    					handler.post(new PodcastTrackUpdater(this, track));
		    				}
		    		    }
	        		} else {
		    			final FileInfoTask fileTask = new FileInfoTask(metadataCallback);
		    			trackInfoTask = fileTask;
		                fileTask.execute(new String[] { track.getUri() });
	        		}
	    		}
        	} else {
				// With no track to look up, an error runnable is posted to the main thread.
				if(handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
        	}
        	break;
        }
	}
	
	/**
	 * Shows goto_current_track only when the service holds this playlist and it has a selected
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
    		if(playlist != null && audioService != null) {
    			final boolean selectedTrack = playlist.isSamePlaylist(audioService.getPlaylist());
    			final int trackIndex = playlist.getCurrentIndex();
    	        item.setVisible(selectedTrack && trackIndex != -1);
    		} else {
    	        item.setVisible(false);
    		}
        }

		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * For expandable playlists, reads the manager's saved status again: EXPANDED starts a fresh
     * expansion and SAVED a load that accepts files up to one day old; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
		if(playlistExpandable) {
    	    LifecycleHelper.onRestart();
    	    final PlaylistStatus status =
    	        Podcast12037_PlaylistManager.readStatus(this);
    	    if(status == PlaylistStatus.EXPANDED) {
    	        expandPlaylist();
    	    } else if(status == PlaylistStatus.SAVED) {
    	        loadPlaylist(24 * 60 * 60 * 1000);
    	    }
		}
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle state) {
    	super.onRestoreInstanceState(state);
	    listState = state.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
		
        // Restore the saved list state if needed.
        if(listState != null) {
        	// Applied once and then cleared, so later resumes keep the user's current scroll.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }

    	LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list scroll state, the track-info data and scroll offset, the spinner and refresh
     * flags, and the title text; onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
    	
    	super.onSaveInstanceState(state);
		
        // Save off the current list state here.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        
        // trackInfoItem being present makes onCreate load the playlist with a max age of 0.
        if(trackInfoItem != null) {
        	state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				final View scrollViewContainer = trackInfoView.findViewById(R.id.scrollview);
				if(scrollViewContainer != null) {
			        // The scroll offset is captured only while the dialog is showing; otherwise
			        // onCreate reads the default of 0.
			        trackInfoScrollY = scrollViewContainer.getScrollY();
			        state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
        
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        // Spinner visibility state
        state.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
    	// Track title text
        state.putString("StatusText", statusText);
    }

    /**
     * Updates the action bar, reads the default play mode, binds the audio and cache services and
     * registers the four broadcast receivers. Each step is skipped when already done, and onStop
     * resets the flags and fields, so repeated starts do not duplicate binds or registrations.
     */
    @Override
    protected void onStart() {

    	super.onStart();

    	LifecycleHelper.onStart(this);
    	
    	UiHelper.updateActionBar(getSupportActionBar(), themeId);
    	
        // Set the stream type using the default from preferences.
        streamType = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // Bind to the audio cache
        if(!audioCacheBound && !audioCacheBindRequested) {
        	audioCacheBindRequested = true;
        	final Intent serviceIntent = new Intent(
        		"com.mivorio.dev341420.app466740.AudioCache.action.START", null, Podcast12037.this, AudioCacheService.class);
    	    // BIND_AUTO_CREATE creates the cache service if it is not running.
    	    bindService(serviceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

	    if(audioCacheReceiver == null) {

        	// Register to receive audio cache broadcast events
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
        	// An intent matches a filter only if the filter lists all of the intent's categories,
        	// so CATEGORY_DEFAULT is added for broadcasts that carry it.
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioCacheReceiver = new Podcast12037$AudioCacheServiceReceiver(this);
        	if(audioCacheReceiver != null) {
        		registerReceiver(audioCacheReceiver, intentFilter);
        	}
        }

        if(audioServiceReceiver == null) {

        	// Register to receive audio service broadcast events
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Podcast12037$AudioServiceReceiver(this);
        	if(audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, intentFilter);
        	}
        }

	    if(ringtoneReceiver == null) {

        	// Register for ringtone events
        	final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Podcast12037$SetRingtoneReceiver(this);
        	if(ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, intentFilter);
        	}
        }

	    if(playlistReceiver == null) {

        	// Register for playlist manager events
        	final IntentFilter intentFilter =
        		new IntentFilter("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev341420.app466740.Podcast12037.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Podcast12037$PlaylistManagerReceiver(this);
        	if(playlistReceiver != null) {
        		registerReceiver(playlistReceiver, intentFilter);
        	}
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is busy, cancels the
     * cache task, unbinds both services, detaches the cache from the adapter, unregisters all four
     * receivers and hides the spinner.
     */
    @Override
    protected void onStop() {

      	super.onStop();
    	
      	if(playlistExpandable) {
			// The save is skipped while the manager reports a save or expansion in progress.
			if(!Podcast12037_PlaylistManager.isSavingOrExpanding(Podcast12037.this)) {
				savePlaylist();
			}
      	}
      	
      	// Stop the cache check background task
      	if(cacheLoadTask != null) {
      		cacheLoadTask.cancel(true);
      		cacheLoadTask = null;
      	}

		// Unbind the audio service if it was bound
        if(serviceBound || serviceBindPending) {
        	Podcast12037.this.unbindService(audioServiceConnection);
        	serviceBound = false;
        	serviceBindPending = false;
        }
    	
    	// Detach the cache store from the list adapter
    	final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if(adapter != null) {
    		// Detached before the cache service is unbound, so the adapter stops using it.
    		adapter.setCacheStore(null);
		}

		// Unbind the audio cache service if it was bound
        if(audioCacheBound || audioCacheBindRequested) {
        	Podcast12037.this.unbindService(audioCacheConnection);
        	audioCacheBound = false;
        	audioCacheBindRequested = false;
        }

        // Unregister the audio cache receiver
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        
        // Unregister the audio service receiver
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        // Unregister the ringtone receiver
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        // Unregister the playlist manager receiver
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Both views are looked up again after a restart; a null seekBar makes the position
        // receiver skip updates.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }
	
    @Override
    protected void onUserLeaveHint() {
    	final AudioService localService = audioService;
    }

	/**
	 * Maps the transport buttons and the shuffle and repeat indicators to actions. Play, pause and
	 * stop go to the service when it is available. Prev and next go to the service only when it
	 * holds this playlist; otherwise they just move this playlist's selection and redraw the list.
	 */
	@Override
	public void onClick(final View v) {

        if(v != null) {
    		final int resourceId = v.getId();
        	final Intent intent;
        		
        	if(resourceId == R.id.play) {

    	        // Create the button click intent
    		    if(audioService != null) {
    		    	audioService.setPlaylist(playlist);
    		        audioService.refreshPlaylist();

    		        intent = new Intent(audioService.getPlayAction(), null, Podcast12037.this, audioService.getClass());
    		        // Without a playlist the service is asked for index 0.
    		        intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
    		    		playlist != null ? playlist.getCurrentIndex() : 0);
	        		intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
    		    	
    		    	// Start the service
    		        startService(intent);
    		    }
        	} else if(resourceId == R.id.pause) {
        		if(audioService != null) {
        	        intent = new Intent(audioService.getPauseAction(), null, Podcast12037.this, audioService.getClass());
    		        startService(intent);
        		}
        	} else if(resourceId == R.id.stop) {
        		if(audioService != null) {
    		        intent = new Intent(audioService.getStopAction(), null, Podcast12037.this, audioService.getClass());
    		        startService(intent);
        		}
        	} else if(resourceId == R.id.prev) {
        		if(isCurrentTrackPlaying()) {
        			
        			// The service is playing this playlist, so let it change the track.
        		    intent = new Intent(audioService.getPreviousAction(), null, Podcast12037.this, audioService.getClass());
        		    startService(intent);
        		} else {

        			// Go back one track in the playlist.
        			if(playlist != null) {
        				// Only the selection moves and nothing is played; the list is redrawn to
        				// show the new selection.
        				playlist.moveToPrevious();
	        			
	        			// Refresh the playlist view
	        			final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        			if(adapter != null) {
	        				adapter.notifyDataSetChanged();
	        			}
        			} else {
        				Toast.makeText(Podcast12037.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        		}
        	} else if(resourceId == R.id.next) {
        		if(isCurrentTrackPlaying()) {
        			
        			// The service is playing this playlist, so let it change the track.
        		    intent = new Intent(audioService.getNextAction(), null, Podcast12037.this, audioService.getClass());
        		    startService(intent);
        		} else {

        			// Go forward one track in the playlist.
					if(playlist != null) {
        				playlist.moveToNext(AdvanceMode.MANUAL);
	        			
	        			// Refresh the playlist view
	        			final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        			if(adapter != null) {
	        				adapter.notifyDataSetChanged();
	    		    	}
					} else {
        				Toast.makeText(Podcast12037.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
        		}
        	} else if(resourceId == R.id.indicator_shuffle_box) {
        		final ShuffleMode curMode = resolveShuffleMode();
        		final ShuffleMode newMode;
        		String statusMessage = "";
        		// Toggles between SEQUENTIAL and SHUFFLE, so any mode other than SEQUENTIAL turns
        		// shuffle off. The mode is stored only on the playlist, and nothing happens
        		// without one.
        		if(curMode == ShuffleMode.SEQUENTIAL) {
        			newMode = ShuffleMode.SHUFFLE;
        			statusMessage = getString(R.string.audio_shuffle_is_on);
        		} else {
        			newMode = ShuffleMode.SEQUENTIAL;
        			statusMessage = getString(R.string.audio_shuffle_is_off);
        		}
        		if(playlist != null) {
        			playlist.setShuffleMode(newMode);
        			Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
        		}
        	} else if(resourceId == R.id.indicator_repeat_box) {
        		
        		// Switch to the next repeat mode
        		final SharedPreferences repeatSettings = getSharedPreferences(
        			"com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
        		// The current mode comes from the saved preference, not the playlist, and cycles
        		// from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        		final RepeatMode curMode = RepeatMode.valueOf(
        			repeatSettings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        	    switch(curMode) {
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

    /**
     * The item id is the list position and the group id picks the action: 11 download then play,
     * 12 download only, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19
     * delete the cached file, 4 share, 1 to 3 set as ringtone, notification or alarm sound, and 6
     * track info. Unknown groups and id -1 go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
        
        // Figure out which option was selected and do the right thing
		boolean handled = true;
		final int menuItemIndex = item.getItemId();
		if(menuItemIndex != -1) {
			final int position = listOffset + menuItemIndex;
			final int groupId = item.getGroupId();
			final Intent intent;
			switch(groupId) {
			case 11:
		    	if(playlist != null) {
		    		final AudioItem track = playlist.getItem(position);
		    		// Only remote, non-live tracks are downloaded. The direct call is used when
		    		// the cache is bound; otherwise a DOWNLOAD intent starts the cache service
		    		// with the URI and the AUTOPLAY flag, which the cache receiver checks later.
		    		if(track != null && track.isRemote()) {
		    			if(track.getTrackType().isLiveStream()) {
		    				
		    			} else {
		    	        	if(audioCacheService != null) {
		    	        		
		    	        		// Queue a download that plays the track when it completes.
		    	        		audioCacheService.download(track.getUri(), false, true);
		    	        	} else {
		    	        		intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
		    	                	null, getApplicationContext(), AudioCacheService.class);
		    	        		intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", track.getUri());
	        					intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
		    	        		startService(intent);
		    	        	}
		    			}
		    		}
		    	}
				break;
			case 12:
		    	if(playlist != null) {
		    		final AudioItem track = playlist.getItem(position);
		    		if(track != null && track.isRemote()) {
		    			if(track.getTrackType().isLiveStream()) {
		    			} else {
		    	        	if(audioCacheService != null) {
		    	        		
		    	        		// Queue a download without playing it afterwards.
		    	            	audioCacheService.download(track.getUri(), false, false);
		    	        	} else {
		    	        		intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
		    	                	null, getApplicationContext(), AudioCacheService.class);
		    	            	intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", track.getUri());
		    	            	intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
		    	    	        startService(intent);
		    	        	}
		    			}
		    		}
		    	}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it the item does nothing.
				if(playlist != null && audioCacheService != null) {
					final AudioItem track = playlist.getItem(position);
					if(track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				// playTrackAt adds the cached resume position, if any, to the play intent.
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				if(audioService != null && playlist != null) {
					final boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final boolean selectedTrack =
						matchingPlaylist && playlist.isCurrentIndex(position);
					if(selectedTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
		    			final Intent serviceIntent = new Intent(
			    			audioService.getPauseAction(), null, Podcast12037.this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17:
				if(audioService != null && playlist != null) {
					boolean selectedTrack =
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if(selectedTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
		    	        final Intent serviceIntent = new Intent(
			    	    	audioService.getStopAction(), null, Podcast12037.this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 18:
				if(audioService != null && playlist != null) {
					boolean selectedTrack =
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					boolean rewound = false;
					// For the playing row the service seeks to 0 and the stored resume position is
					// reset; for any other row only the stored position is reset, which needs the
					// cache service.
					if(selectedTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						
						// Reset the cached resume position
		        		if(audioCacheService != null) {
		        			// A stored 0 makes playTrackAt send SEEK_TO 0 next time, and the
		        			// rewind entry is dropped for this row because it needs a stored value
		        			// above 0.
		        			audioCacheService.putInt(playlist.getUriAt(position), 0);
		        		}
		        		rewound = true;
					} else {
						
						// Reset the cached resume position
						if(audioCacheService != null) {
		        			audioCacheService.putInt(playlist.getUriAt(position), 0);
		        			rewound = true;
		        		}
					}
					
					if(rewound) {
						
						// Refresh the playlist display
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
		    	if(playlist != null) {
		    		final AudioItem track = playlist.getItem(position);
		    		if(track != null) {
		        		if(audioCacheService != null) {
							// Uses the bound cache when available, otherwise a DELETE intent
							// starts the cache service; a DELETED broadcast for a URI in this
							// playlist is reported by the cache receiver with a toast.
							audioCacheService.deleteCached(track.getUri());
		        		} else {
		        			intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE",
		        	        	null, getApplicationContext(), AudioCacheService.class);
		                	intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", track.getUri());
		        	        startService(intent);
		        		}
		    		}
		    	}
				break;
			case 4:
	            if(canShareTrack) {
	            	Intent shareIntent = null;
	                if(playlist != null) {
			    		final AudioItem track = playlist.getItem(position);
			    		if(track != null) {
			    			String currentlyPlaying = buildTrackDescription(track);
			                if(currentlyPlaying.length() == 0) {
				    			final String description = UiHelper.getActivityTitle(this, themeId);
				    			currentlyPlaying = getString(R.string.listening_to, description);
			                }
			                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			                shareIntent.setType("text/plain");
			                shareIntent.putExtra(Intent.EXTRA_TEXT, currentlyPlaying);
			    		} else {
		    	        	Toast.makeText(Podcast12037.this, R.string.error_could_not_get_selected_item,
		    	        		Toast.LENGTH_LONG).show();
			    		}
	                } else {
	    	        	Toast.makeText(Podcast12037.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	                if(shareIntent != null) {
			    		startActivity(shareIntent);
	                }
	            }
				break;
			case 1:
				// Groups 1 to 3 map to the three RingtoneManager types, each gated by its matching
				// switch.
				if(canSetRingtone) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(canSetNotificationSound) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(canSetAlarmSound) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 6:
				{
		            if(playlist != null) {
			    		final AudioItem track = playlist.getItem(position);
			    		if(track != null) {
			    			boolean streamingTrack = track.getTrackType().isLiveStream();
			    			if(!streamingTrack) {
			    				streamingTrack = false;
			    			}
				    		// Dialog 3's prepare step reads trackInfoItem to start the fetch, so
				    		// it must be set before showDialog.
				    		trackInfoItem = track;
				    		showDialog(3);
			    		}
		        	}
		        }
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the layout, theme and context menu and restores track-info and spinner state, then
	 * obtains the playlist. If the manager is idle, an expandable playlist is loaded through it
	 * (max age 0 when restoring track info, one day otherwise) and any other is built directly
	 * from the resource arrays. If the manager is busy, only the refresh flags and spinner are set
	 * and the playlist arrives later through the receiver.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the base layout
        setContentView(R.layout.audio_list);
        
        // Resolved only once; a value that is already set is kept.
        if(themeId == -1) {
        	themeId = UiHelper.getActivityIndex(this);
        }

        // Style the action bar
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	UiHelper.setupActionBar(actionBar, false, uiHelper.getResourceId(this, "button_grid"));
        	UiHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);
        
        final View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
        	frostingView.setBackgroundColor(0x7f333333);
        }

		boolean restoringTrackInfo = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a pending fetch or an open dialog counts as restoring track info, which
			// forces a load with a max age of 0.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

        	// Reconnect the track title text view
	        statusText = savedInstanceState.getString("StatusText");
	        if(statusText != null) {
	        	setTrackTitle(statusText);
			}

			refreshSpinnerPending = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
				"NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean(
	    		"PlaylistIsExpandable");
		}

        autoPlayPending = false;
        
    	if(!Podcast12037_PlaylistManager.isBusy(Podcast12037.this)) {
    		playlistExpandable = Playlist.isExpandable(this,
            	R.array.Podcast12037_track_types, R.array.Podcast12037_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
    		    if(showingTrackInfo || restoringTrackInfo) {
	    	        loadPlaylist(0);
    		    } else {
	    	        loadPlaylist(24 * 60 * 60 * 1000);
    		    }
    		} else {
        		playlist = new PlaylistBuilder(this)
    	            .setName("Podcast12037/podcast_playlist_466740_341420_12037")
    	            	.loadTracks(this,
    	            		R.array.Podcast12037_track_files,
    	            		R.array.Podcast12037_track_titles,
    	            		R.array.Podcast12037_track_descriptions,
    	            		R.array.Podcast12037_track_types)
    	            .setAdvanceMode(AdvanceMode.MANUAL)
    	            .setShuffleMode(resolveShuffleMode())
    	            .setRepeatMode(RepeatMode.OFF)
    	            .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12037_Episode")
    	            .build();
            	refreshListView(listView);
    		}
    	} else {
    		// With saved state the restored flags are kept; only a fresh start works them out
    		// again.
    		if(savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this,
    		    	R.array.Podcast12037_track_types, R.array.Podcast12037_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		if(Podcast12037_PlaylistManager.isExpanding(Podcast12037.this)) {
    			showRefreshProgress();
    		}
    	}

	    // The volume adjustments should adjust the media stream
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up the content layout
		final LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		
		ThemeHelper2.apply(this);
		
		final WindowManager windowManager =
			(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-track menu; each item's id carries the adapter position and its group id the
	 * action that onContextItemSelected runs. Cache-dependent entries appear only while the cache
	 * service is bound, and share appears for any valid row.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
        final int adapterPosition = adapterMenuInfo.position;
        // Menu items store the raw adapter position, and onContextItemSelected adds listOffset
        // again to get the playlist index.
        final int position = listOffset + adapterPosition;
        if(playlist != null && playlist.isValidIndex(position)) {
    		final AudioItem track = playlist.getItem(position);
        	if(track != null) {
        		menu.setHeaderTitle(track.getTitle());
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}

        	if(audioCacheService != null) {
        		// Tracks that need no download, because they are not remote, are local files or
        		// are already cached, get play, pause, stop, rewind and delete entries; other
        		// remote tracks get download, cancel and stream entries instead.
        		if(track == null || (!track.isRemote() || track.isLocalFile() ||
    				audioCacheService.isReady(track.getUri()))) {
	            	final boolean selectedTrack =
	            		audioService != null &&
	            		playlist.isSamePlaylist(audioService.getPlaylist()) &&
	            		playlist.isCurrentIndex(position);
	            	final PlaybackState playbackState = playlist.getPlaybackState();
		        	// Play is offered unless this row is the one the service is playing right now.
		        	if(!selectedTrack || playbackState != PlaybackState.Playing) {
	    	            menu.add(15, adapterMenuInfo.position, 0,
		            		R.string.audio_context_menu_play);
		        	}
		        	if(selectedTrack) {
		            	// Example: a selected row that is Paused gets stop, and rewind when the
		            	// position is above 0, but no pause.
		            	if(playbackState == PlaybackState.Playing ||
		    					playbackState == PlaybackState.Preparing) {
	    		            menu.add(16, adapterMenuInfo.position, 0,
	    			            R.string.audio_context_menu_pause);
		    		    }
		            	if(playbackState != PlaybackState.Stopped) {
		    	            menu.add(17, adapterMenuInfo.position, 0,
		    		            R.string.audio_context_menu_stop);
		            	}
		            	if(audioService != null && audioService.getPosition() > 0) {
    		    	        menu.add(18, adapterMenuInfo.position, 0,
    			            R.string.audio_context_menu_rewind);
    		    		}
		        	} else if(audioCacheService.getInt(track.getUri()) > 0) {
			            menu.add(18, adapterMenuInfo.position, 0,
				            R.string.audio_context_menu_rewind);
		        	}
    		        if(track != null) {
                        if(audioCacheService.isReady(track.getUri())) {
    	                	menu.add(19, adapterMenuInfo.position, 0,
	                			R.string.audio_context_menu_delete);
                        }
    		        }
        		} else {
        			if(downloadOptionsEnabled) {
	        			final String trackUri = track.getUri();
	        			final CacheStatus downloadStatus = audioCacheService.getItemState(trackUri);
	            		// Download entries are hidden while the track is queued, downloading,
	            		// downloaded or playing; download-and-play is also hidden while it
	            		// streams.
	            		final boolean showDownloadOptions =
	            			audioCacheService != null &&
	            			downloadStatus != CacheStatus.QUEUED &&
	            			downloadStatus != CacheStatus.DOWNLOADING &&
	            			downloadStatus != CacheStatus.DOWNLOADED &&
	            			downloadStatus != CacheStatus.PLAYING;
						if(showDownloadOptions) {
	            	      	if(audioCacheService.getItemState(track.getUri()) != CacheStatus.STREAMING) {
	        	                menu.add(11, adapterMenuInfo.position, 0,
	    	                		R.string.audio_context_menu_download_and_play);
	        	      		}
							menu.add(12, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_download);
						}
        			}
					final boolean allowCancelDownload =
						audioCacheService != null &&
						audioCacheService.getItemState(track.getUri()) == CacheStatus.DOWNLOADING;
					if(allowCancelDownload) {
	                    menu.add(13, adapterMenuInfo.position, 0,
	                    	R.string.audio_context_menu_cancel_download);
					}

					final String trackUri2 = track.getUri();
					final CacheStatus streamStatus = audioCacheService.getItemState(trackUri2);
					// Streaming is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					final boolean showStreamOption =
						audioCacheService != null &&
						streamStatus != CacheStatus.STREAMING &&
						streamStatus != CacheStatus.DOWNLOADING &&
						streamStatus != CacheStatus.DOWNLOADED &&
						streamStatus != CacheStatus.PLAYING;
					if(showStreamOption) {
				        menu.add(14, adapterMenuInfo.position, 0,
				            R.string.audio_context_menu_stream);
					}
	            	final boolean selectedTrack =
	            		audioService != null &&
	            		playlist.isSamePlaylist(audioService.getPlaylist()) &&
	            		playlist.isCurrentIndex(position);
	                // Uncached rows use the service's isPlaying and isPaused here, not the
	                // playlist's playback state.
	                if(selectedTrack && audioService.isPlaying()) {
	    		        menu.add(16, adapterMenuInfo.position, 0,
		    		            R.string.audio_context_menu_pause);
	                }
	                if(selectedTrack && 
	                		(audioService.isPlaying() || audioService.isPaused())) {
				        menu.add(17, adapterMenuInfo.position, 0,
				            R.string.audio_context_menu_stop);
        		        if(audioService != null && audioService.getPosition() > 0) {
		    		        menu.add(18, adapterMenuInfo.position, 0,
				                R.string.audio_context_menu_rewind);
		    		    }
	            	} else if(audioCacheService.getInt(track.getUri()) > 0) {
				        menu.add(18, adapterMenuInfo.position, 0,
				            R.string.audio_context_menu_rewind);
	                }
		        }
        	}
			
        	if(canShareTrack) {
        		// Share option
				menu.add(4, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_share);
        	}
		}
	}


}
