/*
 * Shows one podcast's episodes and drives playback, downloads, ringtone setting and track info
 * from its buttons, context menu and options menu. A fixed playlist is built straight from
 * resource arrays. An expandable one is requested from the playlist manager service, whose
 * broadcasts let Podcast12022$PlaylistManagerReceiver swap in the result and merge it with
 * whatever the audio service is playing. Commands reach the services as intents through
 * startService, while the bound service objects are called directly for state queries and quick
 * actions. Scroll position and repeat mode go to preferences, and track info and spinner state go
 * to the saved instance bundle.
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

/**
 * List screen for one podcast's playlist. The screen keeps its own Playlist and hands it to
 * AudioService for playback. Before any transport command, playlist.isSamePlaylist() checks
 * whether the service holds this screen's playlist. Both services are bound, and all four
 * receivers registered, in onStart; onStop releases all of them.
 */
public class Podcast12022 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Saved playlist file name sent with each LOAD, SAVE and EXPAND request to the playlist
	 * manager.
	 */
	private static final String ALT_LOCAL_FILENAME = "Podcast12022_playlist.json";
	private static final String ALT_PLAYLIST_DIR = "Podcast12022/podcast_playlist_466740_341420_12022";
	/**
	 * Maximum age passed when loading the saved playlist, one day; onCreate passes 0 instead while
	 * track info is pending.
	 */
	private static final long EXPIRY_MILLISECONDS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Used as the name of the preferences file holding REPEAT_MODE, which setRepeatMode writes and
	 * the repeat button reads.
	 */
	static final String SOUNDBOARD_NAME = "com.mivorio.dev341420.app466740.SoundBoardActivity";
	
	/**
	 * Extra key carrying the playlist index to the episode screen.
	 */
	static final String ITEM_POSITION = "TRACK_INDEX";
	
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int GETTING_TRACK_INFO = 3;
	private static final int TRACK_INFO  = 2;
	private static final int ABOUT = 0;
	
	/**
	 * Context-menu group ids. onCreateContextMenu adds each entry with one of these as its group
	 * and the adapter position as its item id, and onContextItemSelected switches on the group.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	
	/**
	 * Bundle keys for state that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATUS_TEXT = "StatusText";
	
	/**
	 * Cache check started by startCacheLoad; onStop cancels and drops it.
	 */
	CacheCheckTask2 cacheLoadTask;
	AudioService audioService;
	Playlist playlist;
	/**
	 * Index from UiHelper.getActivityIndex, fetched in onCreate and passed back to UiHelper for
	 * the action bar theme and the fallback share title.
	 */
	int lastContextPosition = -1;
	CacheStore pendingPlayerState;
	private PlayMode streamMode = PlayMode.STREAM;
	/**
	 * When set, the next updateListAdapter call that has both a playlist and a bound service may
	 * start track 0 and then clears the flag; onCreate resets it to false.
	 */
	boolean playlistNeedsLoad;
	/**
	 * True while the track info dialog is shown. It is saved in the bundle and, together with
	 * trackInfoItem, makes onCreate load the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Metadata task started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask pendingTrackInfoTask;
    /**
     * Track info values shown by onPrepareDialog and kept across recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState.
     */
    int trackInfoScrollY;
    AudioCacheService audioCacheService;
    /**
     * Together with audioCacheBinding, decides whether onStart binds the cache service and whether
     * onStop unbinds it.
     */
    boolean audioCacheBound;
    TextView currentTimeView;
    SeekBar progressSeekBar;
    /**
     * Item whose info the track info dialogs show. It is set from the context menu, saved in the
     * bundle, and cleared when opening its asset fails.
     */
    AudioItem trackInfoItem;
    /**
     * Added to list-view positions to turn them into playlist indexes in the click and
     * context-menu handlers.
     */
    private int listOffset;

	/**
	 * audioServiceBound and bindingPending together keep bindService from being called twice. They
	 * also make onStop unbind whenever a bind was requested.
	 */
	boolean audioServiceBound = false;
	private boolean bindingPending = false;
	private boolean audioCacheBinding;
	private View trackInfoView;
	private ImageView artworkView;
	private TextView trackTitleView;
	/**
	 * Gates for the ringtone, notification and alarm context actions, checked in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
    /**
     * Adds the Share entry to each context menu and lets MENU_SHARE act.
     */
    private boolean shareEnabled = true;
	/**
	 * Keeps the refresh entry in the options menu; onCreate sets it when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean shareMenuEnabled = false;
	boolean contextMenuEnabled = false;
	private boolean playlistExpandable;
    /**
     * Refresh entry from the inflated menu. It is null before a menu exists or when the refresh
     * entry was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show the spinner once the item exists.
     */
    private boolean refreshInProgress;
    /**
     * Last text put on the track title, restored by onCreate after recreation.
     */
    private String statusText;
    /**
     * List scroll state from the bundle, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    private boolean retainingInstance;
    /**
     * One toast reused by setRepeatMode, so each new message replaces the text of the last one.
     */
    private Toast statusToast = null;
    /**
     * Static, so it is shared by every instance; when false, download entries are left out of the
     * context menu.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Runs follow-up work from onPrepareDialog after the dialog preparation returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation read in onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;
    private Podcast12022$AudioServiceReceiver audioServiceReceiver;
    private Podcast12022$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast12022$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast12022$SetRingtoneReceiver setRingtoneReceiver;
    
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection2(this);
    
    private DelayedRunner playlistDelayRunner = new DelayedRunner(new VisibilityBlinkTask(this));

	Runnable updateProgressRunnable = new ProgressUpdateTask(this);

	private static final String SAVED_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	
    /**
     * Builds the share line for one item. With a title, the author, venue and date follow in
     * parentheses, comma-separated and skipping any that are empty, and then a space and the uri.
     * Without a title only the uri is used, and with neither an empty string goes into the
     * listening_to template. Example: title Ep 5, artist Ann, album Live, no date and uri ep5.mp3
     * give Ep 5 (Ann, Live) ep5.mp3 inside the template.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String result = "";
        if (item != null) {
            final String rawTitle = item.getTitle();
            if (rawTitle != null && rawTitle.length() > 0) {
                result = rawTitle;
                final String author = item.getArtist();
                final String venue = item.getAlbum();
                final String date = item.getDate();
                final boolean hasAuthor = author != null && author.length() > 0;
                final boolean hasVenue = venue != null && venue.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;
                if (hasAuthor || hasVenue || hasDate) {
                    result = result + " (";
                    if (hasAuthor) {
                        result = result + author;
                        if (hasVenue) {
                            result = result + ", " + venue;
                        }
                        // The date is parsed by DateParser and shown in the abbreviated date
                        // format of the device locale.
                        if (hasDate) {
                            result = result + ", " + DateUtils.formatDateTime(Podcast12022.this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasVenue) {
                        result = result + venue;
                        if (hasDate) {
                            result = result + ", " + DateUtils.formatDateTime(Podcast12022.this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        result = result + DateUtils.formatDateTime(Podcast12022.this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    result = result + ")";
                }
                if (result.length() > 0) {
                    result = result + " ";
                }
                result = result + item.getUri();
            } else {
                final String rawSourceName = item.getUri();
                if (rawSourceName != null && rawSourceName.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
	 * and the item is not a live stream, with its own toast for each failure. It then starts
	 * SetRingtoneService with the item, the playlist folder and the type. type must be one of the
	 * three RingtoneManager types, because ringtoneTypeName throws for any other.
	 */
	private void setAsRingtone(final int position, final int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// A device whose phone type is PHONE_TYPE_NONE cannot ring, so only the
						// ringtone type is refused there; notification and alarm sounds still go
						// ahead. A missing TelephonyManager counts as a phone.
						final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean isAudioPhone = true;
						if (manager != null) {
							if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								isAudioPhone = false;
							}
						}
						if (!isAudioPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved file no older than maxAgeMillis. Its broadcasts
	 * are handled by Podcast12022$PlaylistManagerReceiver, which expands the playlist on
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.action.LOAD", null, this, Podcast12022_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", ALT_LOCAL_FILENAME);
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Installs a PlaylistAdapter on the first call; later calls point the existing adapter at the
	 * current playlist and, if the cache service is bound, at the cache store. It then restores
	 * the scroll saved by savePlaylistPosition and, when playlistNeedsLoad is set, may start track
	 * 0. A null view skips everything.
	 */
	void updateListAdapter(final ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast12022));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// Both values default to 0, so with nothing saved the list shows from its top.
				final int listIndex = settings.getInt("listIndex", 0);
				final int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			if (playlistNeedsLoad && playlist != null && audioService != null) {
				final boolean mine = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts playback only when the service is stopped, or is paused on another
				// playlist, so a paused track of this playlist is not restarted from the top.
				if (audioService.isStopped() || (audioService.isPaused() && !mine)) {
					playTrack(0);
				}
				playlistNeedsLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the playlist, whichever exist, then saves its name
	 * under REPEAT_MODE, which the repeat button reads to pick the next mode. A null or empty
	 * message shows no toast, as with the options-menu choices.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences settings = getSharedPreferences(SOUNDBOARD_NAME, MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Stores the text first, so onSaveInstanceState keeps it even when no title view is found. The
	 * view is looked up lazily and cached.
	 */
	void setTrackTitle(final String message) {
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}
	
	/**
	 * Makes position current, hands the playlist to the service and sends the service's play
	 * action with the index. When the cache service holds a resume value of 0 or more for the
	 * item's uri, SEEK_TO is added too. The item is read through the list adapter, so an adapter
	 * must be installed first; with no service object only the index changes.
	 */
	final void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			    audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
                final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					final int resumePosition = audioCacheService.getInt(item.getUri());
					if (resumePosition >= 0) {
						startIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", resumePosition);
					}
				}
				startService(startIntent);
				// Dropping the cached view makes the next setTrackTitle look it up again.
				trackTitleView = null;
				// Binds with the same intent when no binding is held; bindingPending then keeps
				// startAudioService from binding again.
				if (!audioServiceBound) {
					bindingPending = true;
					bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
	}

	/**
	 * Lets a newly built playlist take over from the service's copy. If the service holds another
	 * object for the same playlist, the service's current track is carried over. If it holds a
	 * different playlist, the method returns and the service keeps its own. In the remaining cases
	 * with both a service and a playlist, the service's playback state is copied where it had a
	 * playlist, and the new playlist is handed to the service.
	 */
	static void mergePlaylist(final Podcast12022 activity, final Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			final Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.logDebugInfo();
				if (audioServicePlaylist != activity.playlist) {
					if (!audioServicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int currentTrack = audioServicePlaylist.getCurrentIndex();

                    // The service's index is trusted only if it points at the service's current
                    // item in the new playlist. Otherwise that item is looked up in the new
                    // playlist, first as an item and then by file.
                    if (!playlist.isValidIndex(currentTrack) || !AudioItem.isSameItem(playlist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
                        // Example: the service is on index 3, episode X. After a refresh a new
                        // episode comes first, so index 3 now holds another item; indexOfItem
                        // finds X at 4, and 4 becomes current here.
                        final AudioItem newCurrent = activity.audioService.getCurrentItem();
                        currentTrack = -1;
                        if (newCurrent != null) {
                            currentTrack = playlist.indexOfItem(newCurrent);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(newCurrent.getUri());
                            }
                        }
                    }

                    // The found index is applied only if isValidIndex accepts it; otherwise the
                    // new playlist keeps its own current index.
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }

                // Also reached when the service already holds this screen's own playlist object,
                // so the state is taken from the service in that case too.
                playlist.setPlaybackState(activity.audioService.getPlaybackState());
			}
			activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
    /**
     * Builds an empty playlist with the same name and modes as the one onCreate builds from
     * resources, but without its tracks, and hands it to the manager through its static
     * setPlaylist. It then sends EXPAND with the resource array ids and SAVE_AFTER_EXPANDING set,
     * and shows the spinner until Podcast12022$PlaylistManagerReceiver handles the result. If
     * building fails, a toast shows and the list is redrawn from the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast12022_PlaylistManager.class);
        Playlist fresh = (new PlaylistBuilder(this)).setName(ALT_PLAYLIST_DIR).setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12022_Episode").build();
        if (fresh != null) {
            Podcast12022_PlaylistManager.setPlaylist(fresh);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast12022_track_files);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast12022_track_titles);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast12022_track_descriptions);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast12022_track_types);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", ALT_LOCAL_FILENAME);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the playlist's mode, then the bound service's mode, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Records the first visible row and its pixel offset, which updateListAdapter restores with
	 * setSelectionFromTop. Example: row 7 shown first with its top 12 px above the list edge saves
	 * listIndex 7 and listTop -12. Playback state and current index are stored too when a playlist
	 * exists.
	 */
	private void savePlaylistPosition() {
		final int firstItem = getListView().getFirstVisiblePosition();
		int top = 0;
		View item = getListView().getChildAt(0);
		if (item != null) {
			top = item.getTop();
		}
		final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt("listIndex", firstItem);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	/**
	 * Static so the receivers can update the time label; the view is looked up once and cached on
	 * the activity.
	 */
	static void setCurrentTime(final Podcast12022 activity, final String timeText) {
		if (activity.currentTimeView == null) {
			activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * True only when the cache service is bound, file is non-empty and the cache path it maps to
	 * exists on disk.
	 */
	static boolean hasCachedFile(final Podcast12022 activity, final String file) {
		return activity.audioCacheService != null && file != null && file.length() > 0
				&& new File(activity.audioCacheService.getPath(file)).exists();
	}
	
	/**
	 * True when the bound service holds a playlist matching this screen's playlist, whether or not
	 * audio is sounding.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * While the service is active, uses its now-playing text followed by the current item's uri,
	 * skipping the text when it is the no_track placeholder. Otherwise it describes the playlist's
	 * current item with buildNowPlayingText. An empty result falls back to the activity title in
	 * the listening_to template.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.isActive()) {
		    final String rawTitle = audioService.getNowPlayingText();
		    if (rawTitle != null && rawTitle.length() > 0 && !rawTitle.equals(getString(R.string.no_track))) {
		        message = getString(R.string.listening_to, rawTitle);
		    }
		    final AudioItem item = audioService.getCurrentItem();
		    if (item != null) {
		        if (message.length() > 0) {
		            message += " ";
		        }
		        message += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, UiHelper.getActivityTitle(this, lastContextPosition));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Shows the spinner on the refresh item when that item exists; otherwise records the request
	 * in refreshInProgress for onCreateOptionsMenu to replay.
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
	 * Clears both the spinner and any pending request, also when no menu item exists.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Static so Podcast12022$AudioCacheServiceReceiver can restart the cache check. Each call
	 * creates a new task and replaces the stored reference.
	 */
	static void startCacheLoad(final Podcast12022 activity) {
		activity.cacheLoadTask = new CacheCheckTask2(activity);
		if (activity.cacheLoadTask != null) {
			activity.cacheLoadTask.execute();
		}
	}
	
	/**
	 * The playlist goes to the manager through its static setPlaylist, not in the intent, so it is
	 * set before the SAVE request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.action.SAVE", null, this, Podcast12022_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", ALT_LOCAL_FILENAME);
		Podcast12022_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds with BIND_AUTO_CREATE instead of starting the service. The two flags keep repeated
	 * onStart calls from binding twice.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !bindingPending) {
			bindingPending = true;
			Intent startIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport buttons send intents to the bound service and do nothing without a service object.
	 * Prev and next move the service when it holds this playlist; otherwise they move only this
	 * screen's cursor and redraw the list.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, Podcast12022.this, audioService.getClass());
					// Plays from the playlist's current index, or from 0 when there is no
					// playlist.
					startIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					startService(startIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode;
				String message;
				// Shuffle changes only this screen's playlist object; with no playlist nothing
				// changes and no message is shown.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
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
			} else if (viewId == R.id.indicator_repeat_box) {
				// The current repeat mode comes from preferences, not from the playlist, and
				// cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A stored name
				// outside RepeatMode makes valueOf throw.
				final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(SOUNDBOARD_NAME, MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	 * The menu item id is the adapter position set in onCreateContextMenu, and the group id picks
	 * the action. The local named groupId holds the playlist index, which is that position plus
	 * listOffset. Unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int position = item.getItemId();
        boolean result;
        if (position != -1) {
            int groupId;
            result = true;
            groupId = position + listOffset;
            switch (item.getGroupId()) {
                case MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(groupId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_NOTIFICATION:
                    if (notificationSoundEnabled) {
                        setAsRingtone(groupId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_ALARM:
                    if (alarmSoundEnabled) {
                        setAsRingtone(groupId, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem cancellee = playlist.getItem(groupId);
                        if (cancellee != null) {
                            audioCacheService.cancelDownload(cancellee.getUri());
                        }
                    }
                    break;

                // The item is stored before showDialog, because onPrepareDialog for
                // GETTING_TRACK_INFO reads trackInfoItem to choose and start the metadata task.
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem fileToShow = playlist.getItem(groupId);
                        if (fileToShow != null) {
                            if (fileToShow.getTrackType().isLiveStream()) {
                                trackInfoItem = fileToShow;
                            } else {
                                trackInfoItem = fileToShow;
                            }
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem shareItem = playlist.getItem(groupId);
                            if (shareItem != null) {
                                String message = buildNowPlayingText(shareItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, UiHelper.getActivityTitle(this, lastContextPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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

                // With the cache service bound, the download is requested directly. Otherwise a
                // DOWNLOAD intent with AUTOPLAY true is sent, and the cache receiver starts
                // playback on a DOWNLOADED or ALREADY_IN_CACHE broadcast whose AUTOPLAY extra is
                // true.
                case MENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        final AudioItem itemToDownload = playlist.getItem(groupId);
                        // Only remote items that are not live streams are downloaded; any other
                        // item is ignored without a message.
                        if (itemToDownload != null && itemToDownload.isRemote() && !itemToDownload.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(itemToDownload.getUri(), false, true);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", itemToDownload.getUri());
                                startIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                case MENU_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem itemToDownload = playlist.getItem(groupId);
                        if (itemToDownload != null && itemToDownload.isRemote() && !itemToDownload.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(itemToDownload.getUri(), false, false);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", itemToDownload.getUri());
                                startIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                // For the track the service is on in this playlist, seeks to 0 and resets the
                // stored resume value. For any other track only the stored value is reset, which
                // needs the cache service. Example: a stored 95000 becomes 0, and playTrack still
                // sends SEEK_TO 0 because its test is 0 or more. The list is redrawn only when
                // something changed.
                case MENU_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId)) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(groupId), 0);
                            }
                            handled = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(groupId), 0);
                                handled = true;
                            }
                        }
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy by uri. The cache receiver answers a DELETED broadcast
                // for a track in this playlist with a toast.
                case MENU_DELETE:
                    if (playlist != null) {
                        final AudioItem itemToDelete = playlist.getItem(groupId);
                        if (itemToDelete != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(itemToDelete.getUri());
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", itemToDelete.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;

                case MENU_PLAY:
                    playTrack(groupId);
                    break;

                // Pause and stop act only on the track the service is on in this same playlist;
                // other rows are ignored.
                case MENU_PAUSE:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(groupId)) {
                                audioService.refreshPlaylist();
                                audioService.setActive(true);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;

                case MENU_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(groupId)) {
                                audioService.refreshPlaylist();
                                audioService.setActive(true);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;

                case MENU_STREAM:
                    playTrack(groupId);
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
		return result;
	}

	/**
	 * Sets up the view and theme, restores track-info and spinner state from the bundle, then
	 * picks the playlist source. If the manager is not expanding, an expandable playlist is loaded
	 * from the saved file, and a fixed one is built straight from the resource arrays and shown.
	 * While an expansion runs, no new request is made, and only the spinner and refresh flags are
	 * restored.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		if (lastContextPosition == -1) {
			lastContextPosition = UiHelper.getActivityIndex((Context) this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, lastContextPosition);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);

		final View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(SAVED_TRACK_INFO_ITEM);
			// Track info counts as pending when an item was saved or the info dialog was open.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}
		playlistNeedsLoad = false;
		
		if (!Podcast12022_PlaylistManager.isExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12022_track_types, R.array.Podcast12022_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Maximum age is 0 when track info is pending, otherwise one day.
				loadPlaylist((showingTrackInfo || trackInfoPending) ? 0 : EXPIRY_MILLISECONDS);
			} else {
				playlist = (new PlaylistBuilder(this)).setName(ALT_PLAYLIST_DIR).loadTracks(this, R.array.Podcast12022_track_files, R.array.Podcast12022_track_titles, R.array.Podcast12022_track_descriptions, R.array.Podcast12022_track_types).setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12022_Episode").build();
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start during an expansion the flags are not in a bundle, so they are
			// recomputed from the resource arrays.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast12022_track_types, R.array.Podcast12022_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast12022_PlaylistManager.isLoading(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, mainLayout);
		
		ThemeHelper2.apply(this);
	
	    final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    final Display display = wm.getDefaultDisplay();
	    if (display != null) {
	        displayRotation = display.getRotation();
	    }
	    
	}

	/**
	 * Builds the menu for one row; each entry has its action as group and the adapter position as
	 * item id. Without a bound cache service only the header and Share are offered. Remote items
	 * not ready in the cache get download, cancel, stream and transport entries based on the
	 * service's live state. Ready or local items get play, pause and stop based on the playlist's
	 * playback state, plus Delete when cached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = adapterInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				final boolean couldDownload = (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isReady(item.getUri()));
				if (couldDownload) {
					if (downloadEnabled) {
						boolean couldBeQueued = false;
						if (audioCacheService != null) {
							String identifier = item.getUri();
							final CacheStatus status = audioCacheService.getItemState(identifier);
							// Queued, downloading, downloaded or playing items get no download
							// entries, and download-and-play is also hidden while the item
							// streams.
							if (status == CacheStatus.QUEUED
									|| status == CacheStatus.DOWNLOADING
									|| status == CacheStatus.DOWNLOADED
									|| status == CacheStatus.PLAYING) {
								couldBeQueued = false;
							} else {
								couldBeQueued = true;
							}
						}
						if (couldBeQueued) {
							if (audioCacheService.getItemState(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_DOWNLOAD_AND_PLAY, adapterInfo.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_DOWNLOAD, adapterInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean mustCancel = false;
					if (audioCacheService != null) {
						if (audioCacheService.getItemState(item.getUri()) == CacheStatus.DOWNLOADING) {
							mustCancel = true;
						}
					}
					if (mustCancel) {
						menu.add(MENU_CANCEL_DOWNLOAD, adapterInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean usable = false;
					if (audioCacheService != null) {
						final CacheStatus status = audioCacheService.getItemState(item.getUri());
						if (status == CacheStatus.STREAMING
								|| status == CacheStatus.DOWNLOADING
								|| status == CacheStatus.DOWNLOADED
								|| status == CacheStatus.PLAYING) {
							usable = false;
						} else {
							usable = true;
						}
					}
					if (usable) {
						menu.add(MENU_STREAM, adapterInfo.position, 0, R.string.audio_context_menu_stream);
					}
					// isUs compares this playlist with the one the service holds; isCurrent also
					// needs this row to be the playlist's current index.
					boolean isUs = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					final boolean isCurrent = (isUs && playlist.isCurrentIndex(position));
					if (isCurrent && audioService.isPlaying()) {
						menu.add(MENU_PAUSE, adapterInfo.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_STOP, adapterInfo.position, 0, R.string.audio_context_menu_stop);
						// Rewind needs a position past 0 on the current track, or a stored resume
						// value above 0 on any other track.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_REWIND, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						final int resumePositionSecs = audioCacheService.getInt(item.getUri());
						if (resumePositionSecs > 0) {
							menu.add(MENU_REWIND, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean isUs = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					final boolean isCurrent = (isUs && playlist.isCurrentIndex(position));
					final PlaybackState playlistState = playlist.getPlaybackState();
					// Play is offered on every row except the current one while the playlist is
					// Playing.
					if (!isCurrent || (playlistState != PlaybackState.Playing)) {
						menu.add(MENU_PLAY, adapterInfo.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (playlistState == PlaybackState.Playing || playlistState == PlaybackState.Preparing) {
							menu.add(MENU_PAUSE, adapterInfo.position, 0, R.string.audio_context_menu_pause);
						}
						if (playlistState != PlaybackState.Stopped) {
							menu.add(MENU_STOP, adapterInfo.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_REWIND, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						final int resumePositionSecs = audioCacheService.getInt(item.getUri());
						if (resumePositionSecs > 0) {
							menu.add(MENU_REWIND, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					if (item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(MENU_DELETE, adapterInfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each dialog id is created once, and onPrepareDialog fills in the values before every
	 * showing. The track info view is kept in trackInfoView, so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
			case TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissListener(this))
					.setOnCancelListener(new CancelFlagListener(this))
					.create();
				break;
			case ABOUT:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelDownloadListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the playback state at
	 * that moment. The refresh entry stays only when needRefreshAction is set, and a spinner
	 * request recorded earlier is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (share != null) {
					final String shareFilename = "share_history.xml";
					share.setShareHistoryFileName(shareFilename);
					final Intent shareIntent = buildShareIntent();
					share.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Cancels any pending track info task and drops the service and artwork references, so the
     * destroyed activity holds none of them.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (pendingTrackInfoTask != null) {
            pendingTrackInfoTask.cancel(true);
            pendingTrackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

	/**
	 * Opens the episode screen for the playlist index and hands the playlist over through the
	 * manager's static setPlaylist. CLEAR_TOP closes any activities above an existing episode
	 * screen, and the start goes through LifecycleHelper.runDeferred.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		final int idPosition = position + listOffset;
		if (idPosition >= 0) {
			final Intent itemIntent = new Intent(this, Podcast12022_Episode.class);
			itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itemIntent.putExtra(ITEM_POSITION, idPosition);
			Podcast12022_PlaylistManager.setPlaylist(playlist);
			LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, itemIntent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items not handled here fall through to UiHelper.handleMenuItem and then to the superclass;
	 * the shuffle entries reach UiHelper this way.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
                if (audioService != null) {
                    startService((new Intent(audioService.getStopAction(), null, this, audioService.getClass())));
                }
				handled = true;
				break;
			case R.id.preferences:
				final Intent settingsActivity = new Intent(this, PodcastPreferences.class);
				startActivity(settingsActivity);
				handled = true;
				break;
			case R.id.refresh:
                // The scroll is saved first, so the list returns to the same rows once the
                // expanded playlist is shown.
                savePlaylistPosition();
                expandPlaylist();
                handled = true;
                break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// Not handled here; left to the shared menu handler.
				break;
			case R.id.shuffle_mode_off:
				break;
            case R.id.repeat_mode_off:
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
				// Opens the current track only under the same test that makes onPrepareOptionsMenu
				// show this entry.
				boolean gotTrack = false;
				if (playlist != null && audioService != null) {
					final boolean mine = playlist.isSamePlaylist(audioService.getPlaylist());
					final int position = playlist.getCurrentIndex();
					if (mine && position != -1) {
						gotTrack = true;
						final Intent itemIntent = new Intent(this, Podcast12022_Episode.class);
						itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						itemIntent.putExtra(ITEM_POSITION, position);
						Podcast12022_PlaylistManager.setPlaylist(playlist);
						startActivity(itemIntent);
					}
				}
				if (!gotTrack) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			handled = UiHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Saves the scroll position and current track to preferences on every pause, and clears
	 * retainingInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaylistPosition();
		retainingInstance = false;
	}

	/**
	 * For TRACK_INFO, fills the dialog from the trackInfo fields and hides each optional row's
	 * heading, line and text when its value is empty. For GETTING_TRACK_INFO, starts the task that
	 * reads trackInfoItem and stores it in pendingTrackInfoTask: stream info for live streams,
	 * asset metadata for assets, and file info otherwise.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView valueText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoArtist);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoAlbum);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoYear);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoShoutcast);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoDescription);
						valueText.setVisibility(View.VISIBLE);
						// ScrollRunnable is posted to the scroll view's queue, so it runs after
						// this method returns.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO) {
			final AudioItem itemToInspect = trackInfoItem;
			if (itemToInspect != null) {
                if (itemToInspect.getTrackType().isLiveStream()) {
                    trackInfoItem = itemToInspect;
					StreamInfoListener2 streamInfoListener = new StreamInfoListener2(this, itemToInspect);
					StreamTrackInfoTask streamTask = new StreamTrackInfoTask(streamInfoListener);
					pendingTrackInfoTask = streamTask;
					streamTask.execute(new String[] { itemToInspect.getUri() });
				} else {
                    trackInfoItem = itemToInspect;
					MetadataLoadedListener listener = new MetadataLoadedListener(this, itemToInspect);
					if (itemToInspect.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(listener);
						pendingTrackInfoTask = metadataTask;
						try {
							String fileSpec = itemToInspect.getUri();
							final String dirName = playlist.getFolder();
							// Assets in a playlist folder are opened by a folder-relative path;
							// for example, folder audio and uri ep1.mp3 give audio/ep1.mp3.
							if (dirName != null && !"".equals(dirName)) {
								fileSpec = dirName + '/' + fileSpec;
							}
							final AssetFileDescriptor assetFile = getAssets().openFd(fileSpec);
							metadataTask.execute(new AssetFileDescriptor[] { assetFile });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTrackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ResetInfoTask(this, itemToInspect));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(listener);
						pendingTrackInfoTask = fileTask;
						fileTask.execute(new String[] { itemToInspect.getUri() });
					}
				}
			} else {
				// With no item to inspect, TrackInfoErrorTask is posted rather than run here.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * The go-to-current-track entry is visible only when the service holds this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem currentItem = menu.findItem(R.id.goto_current_track);
		if (currentItem != null) {
			if (playlist != null && audioService != null) {
				final boolean mine = playlist.isSamePlaylist(audioService.getPlaylist());
				final int position = playlist.getCurrentIndex();
				if (!mine || position == -1) {
					currentItem.setVisible(false);
				} else {
					currentItem.setVisible(true);
				}
			} else {
				currentItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, fetches the playlist again after a stop: EXPANDED status triggers
	 * a new expansion, SAVED a reload with the one-day limit, and any other status nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Podcast12022_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(EXPIRY_MILLISECONDS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the list state restored from the bundle once, then clears it so later resumes keep
	 * the live scroll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks that the instance is being retained; the next onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is read only while track info is showing and its view exists;
	 * otherwise no offset is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final ListView listView = getListView();
		savedListState = listView.onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) {
			outState.putParcelable(SAVED_TRACK_INFO_ITEM, trackInfoItem);
		}
		outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(SAVED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		// Saves a spinner request still waiting for the menu, so onCreate can restore it.
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Reads the default play mode, then binds the audio and cache services unless a binding is
	 * held or pending. Each receiver is registered only if its field is null; onStop nulls them,
	 * so each start-stop cycle registers every receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), lastContextPosition);

		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(startIntent, this.audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast12022$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast12022$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast12022$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12022.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast12022$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, and cancels the cache
	 * check. It unbinds a service also when only a bind is pending, since bindService was already
	 * called. The adapter drops its cache store before the cache service is unbound, and cached
	 * views are cleared so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast12022_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (audioServiceBound || bindingPending) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingPending = false;
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		progressSeekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
	
}
