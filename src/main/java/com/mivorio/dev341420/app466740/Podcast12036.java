/*
 * Shows one podcast's episode list and drives playback, downloads and playlist storage through
 * three services. When the track resource arrays mark the playlist as expandable, it is requested
 * from Podcast12036_PlaylistManager through LOAD, EXPAND and SAVE intents, and the manager answers
 * by broadcast. PlaylistManagerReceiver then adopts the manager's current playlist, reapplies the
 * repeat and shuffle modes and hands it to the audio service. Otherwise the playlist is built
 * directly from the arrays. onStart binds the audio and cache services and registers four
 * receivers, and onStop undoes all of it, so the service fields can be null and most code checks
 * them first. Long-press menus encode the action in the group id, and track info is fetched under
 * progress dialog 3 and shown by dialog 2 from the trackInfo fields.
 */
package com.mivorio.dev341420.app466740;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * As a list activity it keeps the episode rows in its own ListView and adapter; the click listener
 * handles the player buttons by view id (play, pause, stop, prev, next and the shuffle and repeat
 * boxes).
 */
public class Podcast12036 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; when false the long-press menu offers no download
	 * entries even for remote tracks.
	 */
	static boolean cacheEnabled = true;
	/**
	 * Static helper that onCreate uses to look up the "button_grid" resource id for the action
	 * bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Started when the cache service reports this podcast's cache file as loaded; cancelled and
	 * cleared in onStop.
	 */
	Podcast12036CacheStatusTask cacheStatusTask;
	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills its rows and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog; saved only while that dialog shows and restored
	 * from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by dialog 2. Each survives recreation through the bundle, and a null or empty
	 * value hides its whole row (heading, divider and text).
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is set from the context menu, saved under
	 * "GettingTrackInfo" so a recreated activity sees a pending fetch, and cleared on destroy or
	 * when the asset can't be opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * Whichever stream, asset or file info task dialog 3 started; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays describe a playlist the manager must load or expand. It
	 * decides whether onCreate, onRestart and onStop go through the manager or the list is built
	 * directly.
	 */
	private boolean playlistIsExpandable;
	/**
	 * One-shot request that showPlaylist consumes to start the first track; reset at every
	 * onCreate and after use.
	 */
	boolean startPlaybackOnLoad;
	private boolean retainingInstance;
	/**
	 * List scroll state from the bundle. onResume applies it once and clears it, so later resumes
	 * keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * Refresh action. It is null until the menu exists and whenever the menu dropped refresh, so
	 * the progress methods accept null.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a progress request made before the menu existed; onCreateOptionsMenu starts the
	 * spinner when it finds it set, and the bundle keeps it.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps its refresh entry; set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track info dialog is up; saved in the bundle and checked before dialog 2 is
	 * filled or measured.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to each list position to get a playlist index in the context menu, its handler and row
	 * clicks, so all three have to change together.
	 */
	private int positionOffset;
	Playlist playlist;
	CacheStore cacheStateProvider;
	/**
	 * When present, position broadcasts move it along with the time label; onStop drops the
	 * reference.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView trackTitleText;
	private ImageView coverImage;
	/**
	 * Last text written to the title line, kept so onCreate can write it back after recreation.
	 */
	private String statusText;
	/**
	 * Playback service; null before binding and after onDestroy, so callers check it first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Together with the binding flag below it, this stops onStart from binding the cache service
	 * twice and tells onStop that an unbind is owed.
	 */
	boolean audioCacheServiceBound;
	private boolean audioCacheServiceBinding;
	AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet known; onCreate fills it once from UiHelper, and it selects the title and
	 * theme used for the action bar and for share text.
	 */
	int activityId = -1;
	/**
	 * Default play mode, read again from preferences at each onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so quick repeated taps replace its text instead of
	 * stacking messages.
	 */
	private Toast toast = null;
	/**
	 * With audioServiceBinding, this keeps bindAudioService and playTrack from binding again and
	 * tells onStop an unbind is due even before the connection completes.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * These switches gate the ringtone, notification and alarm menu groups; while they are false
	 * those groups do nothing when chosen.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Adds the share entry to the long-press menu and enables its handler.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false the options menu removes its share item; when true the item's action provider
	 * gets the intent built at menu creation.
	 */
	private boolean shareActionProviderEnabled = false;
	boolean resumePending = false;
	/**
	 * Posts the track info error runnables so they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Each connection object is created once per instance, because the same object must be passed
	 * to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Podcast12036ServiceConnection(this);
	private ServiceConnection audioCacheServiceConnection = new Podcast12036CacheConnection(this);
	private DelayedRunner seekBarHandler = new DelayedRunner(new Podcast12036BlinkTask(this));
	Runnable progressUpdater = new Podcast12036ProgressUpdater(this);

	/**
	 * Formats the position carried by a POSITION_CHANGED broadcast for the current time label.
	 */
	static String formatTime(int position) {
		return TimeFormatter.formatMillis(position);
	}

	//Builds "title (artist, album, date) uri" wrapped in the "listening to" text
	private String buildShareText(AudioItem item) {
		// Only a non-empty title gets details. For example, title "T", artist "A", empty album and
		// date D give "T (A, D)" plus a space and the URI. With no artist but album "B", the
		// result is "T (B)" plus the URI.
		String text;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// Parentheses appear only if at least one detail exists; a bare title gives "T", a
				// space and the URI.
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasDate) {
							// The stored date string is parsed and formatted for display with
							// fixed DateUtils flags; each branch repeats the same conversion.
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
					}
					title = details + ")";
				}
				// The title is non-empty here, so a space always separates it from the URI.
				text = (title.length() > 0 ? title + " " : title) + item.getUri();
			} else {
				// Without a title the URI alone is shared, and with neither the text is empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Even empty text goes through the listening_to format.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Needs mounted external storage, a playlist and a valid index. Callers pass type 1, 2 or 4,
	 * the codes getRingtoneTypeName names, and every refusal is reported with a toast.
	 */
	private void setAsRingtone(int position, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused, with a toast that names the requested sound type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 1)
								.show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
						//Devices without a phone radio can't use a ringtone
						if (telephonyManager != null && telephonyManager.getPhoneType() == 0 && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work with the item, the playlist folder
							// and the type; its result arrives through SetRingtoneReceiver's
							// broadcasts.
							Intent intent = new Intent(this, SetRingtoneService.class);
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
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 1)
					.show();
		}
	}

	/**
	 * Asks the manager service to read the saved JSON playlist and passes a maximum age in
	 * milliseconds. The reply comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * PlaylistManagerReceiver expand from resources instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.LOAD", null,
				this, Podcast12036_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12036_playlist.json");
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use. After that it only swaps in the new playlist, plus the
	 * cache store once bound.
	 */
	private void showPlaylist(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast12036));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						listAdapter.setCacheStore(audioCacheService);
					}
				}
			}
			// Restores the first row and its pixel offset written by saveListPosition, so a reload
			// or refresh reopens at the same place.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The one-shot request is consumed only when both playlist and service exist;
			// otherwise it stays armed. Play starts if the service is stopped, or paused on a
			// different playlist, so a pause on this playlist is left alone.
			if (startPlaybackOnLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				startPlaybackOnLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE,
	 * where getSavedRepeatMode and the repeat button read it back. A null or empty message skips
	 * the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Keeps the text for the bundle and writes it to the title view. The view is looked up again
	 * after playTrack or onStop cleared the cached reference.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}

	private static boolean isSeekBarVisible() {
		return false;
	}

	/**
	 * True only when the cache service is bound and a file exists at its cache path for this URI.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the index current, hands the playlist to the service, starts playback at that index
	 * and binds if needed. The adapter must already be set, because the item is read from it.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", position);
			// Resumes from the position the cache service stored for this URI. A negative value
			// adds no seek, and the rewind action stores 0.
			if (audioCacheService != null) {
				int savedPosition = audioCacheService.getInt(item.getUri());
				if (savedPosition >= 0) {
					intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", savedPosition);
				}
			}
			startService(intent);
			trackTitleText = null;
			// Binding with the same play intent attaches this activity if onStart hadn't bound it
			// yet; the binding flag stops repeats.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, 1);
			}
		}
	}

	//Carries the current track and player state over to a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist; otherwise the service ends up
		// holding the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.logDebugInfo();
				// When the service holds another object, that list must describe the same playlist
				// or the method returns and the service keeps its own. Then the current index is
				// kept if the new list has the same item there; otherwise the item is searched by
				// identity and then by URI. For example, if the service is at index 3 and a new
				// episode was inserted at the top, index 3 holds another item, indexOfItem returns
				// 4, and 4 becomes current.
				if (current != playlist) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (!newPlaylist.isValidIndex(index) || !AudioItem.isSameItem(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							// With no current item in the service, no index is found and the new
							// list's current index stays as it was.
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied even when the service already holds this very
				// playlist object.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private static boolean isNowPlayingVisible() {
		return false;
	}

	/**
	 * Maps the codes setAsRingtone receives to display names; any other code throws, and the
	 * callers here pass only 1, 2 and 4.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case 1:
				name = getString(R.string.ringtone);
				break;
			case 2:
				name = getString(R.string.notification_sound);
				break;
			case 4:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private static boolean isPlaylistScreen() {
		return true;
	}

	/**
	 * Fallback used when no repeat mode has been saved.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Reads the mode setRepeatMode stored; a stored name that isn't a RepeatMode constant makes
	 * valueOf throw.
	 */
	private RepeatMode getSavedRepeatMode() {
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
		String name = preferences != null ? preferences.getString("REPEAT_MODE", null) : null;
		return name != null ? RepeatMode.valueOf(name) : getRepeatMode();
	}

	private static boolean isMiniPlayerVisible() {
		return false;
	}

	/**
	 * Builds a playlist with name and modes but no tracks loaded and publishes it as the manager's
	 * current playlist. The manager is then asked to fill it from the track resource arrays and
	 * save it, and PLAYLIST_EXPANDED delivers the result. If the builder returns null, the
	 * existing list is shown with a toast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast12036_PlaylistManager.class);
		Playlist expanded = new PlaylistBuilder(this).setName("Podcast12036/podcast_playlist_466740_341420_12036")
				.setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev341420.app466740.Podcast12036_Episode")
				.build();
		if (expanded != null) {
			Podcast12036_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast12036_track_files);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast12036_track_titles);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast12036_track_descriptions);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast12036_track_types);
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME",
					"Podcast12036_playlist.json");
			intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
			// it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			showPlaylist(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the bound service, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its top offset, plus the playlist's state and current
	 * track; commit writes synchronously. For example, row 5 scrolled 20 pixels past the top gives
	 * listIndex 5 and listTop -20.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// An empty list has no child, so the offset is saved as 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Looks the time label up once and reuses it afterwards.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * True when the bound service holds a playlist equal to this one. It decides whether prev and
	 * next go to the service and whether playback broadcasts are handled at all.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * While the service is active, share text is the now-playing text (unless it is the no_track
	 * placeholder) followed by the current URI. Otherwise the playlist's current item is
	 * described, and an empty result falls back to the activity title.
	 */
	private Intent createShareIntent() {
		String share = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				share = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (share.length() > 0) {
					share = share + " ";
				}
				share = share + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			share = buildShareText(playlist.getCurrentItem());
		}
		String shareText = share.length() == 0
				? getString(R.string.listening_to, UiHelper.getActivityTitle(this, activityId)) : share;
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", shareText);
		return shareIntent;
	}

	/**
	 * Swaps the refresh icon for an indeterminate progress view.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			//The menu isn't ready yet, show the progress once it is
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Also clears the pending flag, so a later menu creation won't restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Kept in the field so onStop can cancel it.
	 */
	void startCacheStatusTask() {
		cacheStatusTask = new Podcast12036CacheStatusTask(this);
		if (cacheStatusTask != null) {
			cacheStatusTask.execute(new Void[0]);
		}
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot rather than
	 * through the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.action.SAVE", null,
				this, Podcast12036_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12036_playlist.json");
		Podcast12036_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Both flags are checked, so calls from onStart and from download autoplay bind only once.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The helper's back handling runs before the default handling, which finishes the
		// activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play sends the playlist's current index, or 0 without a playlist; pause and stop go
			// straight to the service.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it plays this playlist. Otherwise they
				// move the playlist's current index and redraw the rows without starting playback.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles from the current shuffle mode but sets it only on the playlist, not the
				// service; without a playlist nothing changes and no toast appears.
				ShuffleMode mode;
				String message;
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
				// Cycles from the saved mode: OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF,
				// saving and toasting at each step.
				RepeatMode mode = getSavedRepeatMode();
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		int itemId = item.getItemId();
		boolean handled;
		// The group id selects the action, and the item id carries the row position set in
		// onCreateContextMenu, turned into a playlist index here. Id -1 or an unknown group goes
		// to the superclass.
		if (itemId != -1) {
			int index = itemId + positionOffset;
			switch (item.getGroupId()) {
				// Groups 1 to 3 set sound types 1, 2 and 4, each only when its feature switch is
				// on.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, 1);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setAsRingtone(index, 2);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setAsRingtone(index, 4);
					}
					break;
				// Shares the chosen row's text, falling back to the activity title when that text
				// is empty.
				case 4:
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem selected = playlist.getItem(index);
							if (selected != null) {
								String text = buildShareText(selected);
								String shareText = text.length() == 0
										? getString(R.string.listening_to,
										UiHelper.getActivityTitle(this, activityId)) : text;
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", shareText);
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
				// Remembers the item and shows progress dialog 3, whose onPrepareDialog picks and
				// starts the fetch task.
				case 6:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							selected.getTrackType().isLiveStream();
							trackInfoItem = selected;
							showDialog(3);
						}
					}
					break;
				// Download and play, only for remote tracks that aren't live. With the cache
				// service bound it is called directly and the break skips the intent; otherwise a
				// DOWNLOAD intent starts the service with the same request.
				case 11:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selected.getUri(), false, true);
								break;
							}
							Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
					break;
				// Same as download and play, but without autoplay.
				case 12:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selected.getUri(), false, false);
								break;
							}
							Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							audioCacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				// Stream and play both start playback of the chosen row.
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				// Pause and stop act only on the row that is the service's current track in this
				// playlist.
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Rewind seeks to 0 when this row is current and resets the stored resume
				// position, so playTrack later starts from the beginning. For any other row it
				// only resets that position, which needs the cache service.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUriAt(index), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(index), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file directly or through a DELETE intent; a DELETED broadcast
				// for a playlist URI then shows a toast.
				case 19:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(selected.getUri());
								break;
							}
							Intent deleteIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", selected.getUri());
							startService(deleteIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		// The activity index is looked up only once per instance.
		if (activityId == -1) {
			activityId = UiHelper.getActivityIndex((Context) this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			UiHelper.setupActionBar(supportActionBar, false, themeHelper.getResourceId(this, "button_grid"));
			UiHelper.applyTheme(this, supportActionBar, activityId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		// Restores track info and menu state from the bundle. A pending fetch or a dialog that was
		// showing makes trackInfoPending true.
		boolean trackInfoPending;
		if (bundle != null) {
			boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : showing;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		startPlaybackOnLoad = false;
		// If the manager is already loading or expanding, no new request is made: its broadcast
		// will deliver the playlist, and only the spinner is restored.
		if (!Podcast12036_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast12036_track_types,
					R.array.Podcast12036_track_files);
			// Expandable playlists get a refresh action and go through the manager; other
			// playlists are built at once from the resource arrays and shown.
			if (playlistIsExpandable) {
				needRefreshAction = true;
				//A saved playlist is reused for up to a day unless track info is being restored
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Podcast12036/podcast_playlist_466740_341420_12036")
						.loadTracks(this, R.array.Podcast12036_track_files,
						R.array.Podcast12036_track_titles,
						R.array.Podcast12036_track_descriptions,
						R.array.Podcast12036_track_types).setAdvanceMode(AdvanceMode.MANUAL)
						.setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev341420.app466740.Podcast12036_Episode").build();
				showPlaylist(listView);
			}
		} else {
			// Without a bundle the flags weren't restored, so they are recomputed here.
			if (bundle == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Podcast12036_track_types, R.array.Podcast12036_track_files);
			}
			if (Podcast12036_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		// The display rotation is read last.
		Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		boolean isCurrent = true;
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu's entries depend on whether the track is remote and uncached, on its cache
		// status and on whether it is the service's current track. Each entry's item id is the row
		// position, so the handler can find the row again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		int index = positionOffset + position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote tracks that aren't local files and aren't ready in the cache get
				// download, cancel and stream choices; all others get play and delete choices.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isReady(item.getUri())) {
					if (cacheEnabled) {
						String uri = item.getUri();
						CacheStatus status;
						boolean canDownload;
						// Download is offered unless the track is queued, downloading, downloaded
						// or playing, and "download and play" is also hidden while it streams.
						if (audioCacheService != null && (status = audioCacheService.getItemState(uri)) != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING) {
							canDownload = true;
						} else {
							canDownload = false;
						}
						if (canDownload) {
							if (audioCacheService.getItemState(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = item.getUri();
					if (audioCacheService != null && audioCacheService.getItemState(uri) == CacheStatus.DOWNLOADING) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String streamUri = item.getUri();
					CacheStatus streamStatus;
					boolean canStream;
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					if (audioCacheService != null && (streamStatus = audioCacheService.getItemState(streamUri)) != CacheStatus.STREAMING
							&& streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED
							&& streamStatus != CacheStatus.PLAYING) {
						canStream = true;
					} else {
						canStream = false;
					}
					if (canStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
							|| !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					if (isCurrent && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Rewind appears for the current track when its position is past 0, or for any
					// other row with a stored resume position above 0.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
							|| !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					// For local or cached tracks the playlist's state decides: play unless this
					// row is current and playing, pause while playing or preparing, stop unless
					// stopped.
					PlaybackState state = playlist.getPlaybackState();
					if (!isCurrent || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only when the cache holds the file.
					if (item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Without a bound cache service only the header and the share entry are added.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are created once per id and then reused; what each one shows is set in
		// onPrepareDialog.
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Podcast12036TrackInfoOkListener(this))
						.setOnCancelListener(new Podcast12036TrackInfoCancelListener(this)).create();
				break;
			case 3:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new Podcast12036TrackInfoLoadCancelListener(this));
					break;
				}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share action provider is used only when enabled; otherwise the share item is
		// removed.
		if (shareActionProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(supportMenuInflater, menu, true);
		// Refresh stays only for expandable playlists, and a progress request made before the menu
		// existed is honoured now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending info fetch and drops the service, item and image references the
		// activity holds.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = positionOffset + position;
		// Opens the episode screen for the row. The playlist is handed over through the manager's
		// static slot, and the start is deferred through LifecycleHelper.
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast12036_Episode.class);
			//FLAG_ACTIVITY_CLEAR_TOP
			intent.addFlags(67108864);
			// The extra is the playlist index, not the list position.
			intent.putExtra("TRACK_INDEX", index);
			Podcast12036_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			// The list position is saved first, so showPlaylist returns to it after the expansion.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				{
					ShuffleMode mode = ShuffleMode.SHUFFLE;
					handled = false;
					break;
				}
			case R.id.shuffle_mode_off:
				{
					ShuffleMode mode = ShuffleMode.SEQUENTIAL;
					handled = false;
					break;
				}
			// The menu's repeat items set the mode without a toast and only when a playlist
			// exists; otherwise they fall through to the shared handlers.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			// Opens the episode screen for the current track when the service plays this playlist;
			// otherwise it shows a toast.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (samePlaylist && currentIndex != -1) {
						Intent intent = new Intent(this, Podcast12036_Episode.class);
						//FLAG_ACTIVITY_CLEAR_TOP
						intent.addFlags(67108864);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast12036_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items go to UiHelper's shared menu handling, then to the superclass.
		return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving at each pause keeps the list position and player state in preferences for
		// showPlaylist.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 shows the collected track info; dialog 3 starts the fetch that gathers it.
		if (id == 2) {
			// Each row group (heading, divider, text) shows only when its value is non-empty and
			// is hidden otherwise; a missing title shows the no-title text.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted to the scroll view, so the restorer runs after this preparation
						// finishes rather than before the text is applied.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Podcast12036ScrollPositionRestorer(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Chooses the fetch by source: live streams and tracks that aren't assets are read
			// from their URI, and assets from a descriptor opened in the app's assets.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					Podcast12036MetadataCallback listener = new Podcast12036MetadataCallback(this, item);
					StreamTrackInfoTask task = new StreamTrackInfoTask(listener);
					trackInfoTask = task;
					task.execute(new String[]{item.getUri()});
				} else {
					trackInfoItem = item;
					Podcast12036TrackInfoListener listener = new Podcast12036TrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist.getFolder();
							// The asset path joins folder and URI: folder "audio" and "a.mp3" give
							// "audio/a.mp3", while a null or empty folder uses the URI alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast12036AssetInfoErrorRunnable(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// Without an item there is nothing to fetch, so a no-info runnable is posted
				// instead.
				handler.post(new Podcast12036NoTrackInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The jump-to-current item shows only when the service plays this playlist and a current
		// index is set.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				item.setVisible(samePlaylist && currentIndex != -1);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to an expandable playlist the manager's status decides: EXPANDED expands again
		// from resources, SAVED reloads the saved copy with the same age limit as a fresh start,
		// and other statuses leave the list alone.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Podcast12036_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Applied in onResume rather than here.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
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

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Every key written here is read back in onCreate or onRestoreInstanceState, so the names
		// must match on both sides.
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is measured only while it is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), activityId);
		// Binds both services and registers four receivers; each step is guarded, so it happens
		// once until onStop releases it.
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		// The cache service is bound with the same bound and binding flag pair as the audio
		// service.
		if (!audioCacheServiceBound && !audioCacheServiceBinding) {
			audioCacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this,
					AudioCacheService.class), audioCacheServiceConnection, 1);
		}
		if (audioCacheServiceReceiver == null) {
			// The cache receiver hears download, status, deletion, load, cancel and error
			// broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			// The playback receiver hears state, now-playing text, position, track change and
			// error broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			// The manager receiver hears loaded, not loaded, saved, expanded and error replies.
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistIsExpandable && !Podcast12036_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		// The unbind is due whether the connection completed or is still pending.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		// The adapter gives up the cache store, because the cache service is unbound from here on.
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			listAdapter.setCacheStore(null);
		}
		if (audioCacheServiceBound || audioCacheServiceBinding) {
			unbindService(audioCacheServiceConnection);
			audioCacheServiceBound = false;
			audioCacheServiceBinding = false;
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
		// Views and the spinner are released; the next onStart binds and registers everything
		// again.
		trackTitleText = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	//Listens to the download cache service
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isPlaylistScreen();
			String action = intent.getAction();
			// Status changes only redraw rows. Finished or already-cached downloads may autoplay,
			// deleted playlist tracks show a toast, a loaded cache file starts the status task,
			// and errors show their message.
			if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if (!"com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
					&& !"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
					String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
					if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
						Toast.makeText(Podcast12036.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
					String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
					// Only the load of this podcast's cache file refreshes the cache status.
					if (filename != null && filename.equals("Podcast12036_cache.dat")) {
						startCacheStatusTask();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				} else if (!"com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)
						&& "com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						Toast.makeText(Podcast12036.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int index;
					if (playlist != null) {
						index = playlist.indexOfUri(uri);
					} else {
						// A URI that isn't in the playlist never autoplays.
						index = -1;
					}
					//Start playing a finished download that was requested with autoplay
					if (index != -1 && intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false)) {
						if (audioService != null) {
							audioService.setPlaylist(playlist);
							audioService.refreshPlaylist();
							AudioService service = audioService;
							service.setActive(isPlaylistScreen());
						}
						// The play intent carries the track's index in this playlist, and
						// bindAudioService attaches the activity if it isn't bound yet.
						Intent playIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
								Podcast12036.this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						startService(playIntent);
						bindAudioService();
					}
				}
			}
		}
	}

	//Listens to the audio playback service
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service plays this playlist, so another playlist's
			// events leave this list alone.
			if (isServicePlayingPlaylist()) {
				if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
					intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates move the seek bar and time label only while a seek bar is
					// held.
					if (seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTimeText(formatTime(position));
					} else {
						isSeekBarVisible();
					}
				} else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					isNowPlayingVisible();
				} else if (!"com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
					// A service error replaces the status line when it carries a message.
					String errorMessage = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setStatusText(errorMessage);
					}
				}
			}
		}
	}

	//Listens to the playlist manager service
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// updateService stays true only when the service is bound and holds either no playlist
			// or one equal to the current one. For example, a service playing another podcast is
			// left untouched.
			boolean updateService = true;
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				// Both modes are read before the field is replaced, so shuffle comes from the old
				// playlist (or the service) and repeat from preferences.
				RepeatMode repeatMode = getSavedRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Podcast12036_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);
					showPlaylist(getListView());
					// The loaded playlist is saved straight back through the manager.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
					isMiniPlayerVisible();
					isSeekBarVisible();
					isPlaylistScreen();
					invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved copy, so the playlist is rebuilt from resources.
				expandPlaylist();
			} else if ("com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = getSavedRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist expanded = Podcast12036_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);
					showPlaylist(getListView());
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
					isPlaylistScreen();
					invalidateOptionsMenu();
				}
				// Progress is hidden even when the manager has no playlist to deliver.
				hideRefreshProgress();
			} else if (!"com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev341420.app466740.Podcast12036.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only the ERROR_EXPANDING status acts here, by stopping the spinner; a status
				// name that isn't a PlaylistStatus constant makes valueOf throw.
				String statusExtra = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS");
				if (statusExtra != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	//Listens to the ringtone service
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev341420.app466740.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
