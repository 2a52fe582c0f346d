/*
 * Shows a podcast's episodes as a list and drives their playback, downloading and per-episode
 * actions. The playlist comes either straight from resource arrays or, when Playlist.isExpandable
 * says so, from Podcast12039_PlaylistManager. That service is sent LOAD, EXPAND or SAVE intents
 * and answers through PlaylistManagerReceiver; it and the episode screen receive the list through
 * the manager's static current playlist. onStart binds AudioService and AudioCacheService and
 * registers four receivers, and onStop undoes each step, so these are live only between the two
 * calls. Context-menu items carry the row position as their id and the action as their group, and
 * onContextItemSelected maps them back to playlist indices.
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

public class Podcast12039 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * Shared resource lookup; onCreate uses it only to find the button_grid resource id for the
	 * action bar.
	 */
	private static ThemeHelper layoutHelper = new ThemeHelper();
	/**
	 * Gates the download entries of the context menu; nothing in this class changes it.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
	 * so that a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Stays -1 until onCreate resolves it through UiHelper.getActivityIndex. It is then passed to
	 * the theme and action-bar helpers and used for the fallback share title.
	 */
	int styleId = -1;
	/**
	 * Reloaded from PodcastPreferences.getDefaultPlayMode on every onStart.
	 */
	private PlayMode playerMode = PlayMode.STREAM;
	
	/**
	 * Bound player service. It is null before a connection delivers it and after onDestroy, so
	 * every caller tests it first.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service that supplies download state, cached paths and per-uri resume offsets.
	 * While it is null, download and delete requests go out as intents instead.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new Podcast12039CacheServiceConnection(this);
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * State of the track-info dialog: whether the result dialog is up, the item being queried, and
	 * the fetched fields. onSaveInstanceState stores all of it so that onCreate can rebuild the
	 * dialog after recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view; onSaveInstanceState captures it only while
	 * the result dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * The bound and binding flags come in pairs. A binding flag is set when bindService is called,
	 * and onStop unbinds when either flag of a pair is set, so a bind still in progress is
	 * released too.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	private View trackInfoView;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Checked in onContextItemSelected before setAsSound or sharing runs. A group whose switch is
	 * off is still reported as handled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
	 * and carried across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu shows the
	 * spinner once it finds the item. Saved under StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the playlist is built by the manager service rather than straight from resources. It
	 * decides whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Refresh action item, or null when the menu is not built yet or has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Last status text, kept so that onCreate can put it back after recreation.
	 */
	private String statusText;
	private TextView trackTitleView;
	boolean autoPlayPending = false;
	/**
	 * Playlist the list shows. It may be null until a manager broadcast installs a loaded or
	 * expanded list.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * When set, the next refreshList that finds both a playlist and the service starts track 0. It
	 * does so if the service is stopped, or paused on another playlist, and then clears the flag.
	 */
	boolean needsSync;
	/**
	 * Added to list positions to get playlist indices. No method here assigns it, so it stays 0
	 * and the two coincide.
	 */
	private int playlistOffset;
	private ImageView backgroundImage;
	/**
	 * Posts the info dialog's fallback runnables so they run after onPrepareDialog returns rather
	 * than inside it.
	 */
	private final Handler mainHandler = new Handler();
	private int lastRotation = -1;
	
	/**
	 * Background cache load started by startCacheLoad; onStop cancels it.
	 */
	PlaylistCacheTask pendingLoadTask;
	/**
	 * Track-info task started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask pendingLoadTaskRef;
	
	private DelayedRunner itemFormatter = new DelayedRunner(new BlinkRunnable(this));
	
	Runnable progressTicker = new ProgressUpdater2(this); 
	
	/**
	 * One toast reused by setRepeatMode, so repeated taps on the repeat indicator replace its text
	 * instead of queuing several toasts.
	 */
	private Toast toast = null;
	
	TextView currentTimeView;
	SeekBar progressBar;
	
	/**
	 * Dialog ids passed to showDialog. DIALOG_ERROR builds the about dialog, DIALOG_GET_TRACK_INFO
	 * is the progress dialog whose preparation starts the info task, and DIALOG_SHOWING_TRACK_INFO
	 * displays the result.
	 */
	private final static int DIALOG_ERROR = 0;
	final static int DIALOG_SHOWING_TRACK_INFO = 2;
	private final static int DIALOG_GET_TRACK_INFO = 3;
	
	/**
	 * Used by AudioServiceReceiver to label the seek position.
	 */
	static String formatTime(int milliseconds)
	{
		return TimeFormatter.formatMillis(milliseconds);
	}
	
	/**
	 * Builds the share text for one track: the title, then in parentheses whichever of album,
	 * artist and date are non-empty, then the uri, all inside the listening_to string. For
	 * example, title Intro, album Show, artist Host and no date give Intro (Show, Host), a space
	 * and the uri. A track without a title gives only its uri, and a null track gives the wrapper
	 * around an empty label.
	 */
	private String buildTrackLabel(AudioItem track)
	{
		String label = "";
		if (track != null)
		{
			String title = track.getTitle();
			if (title != null && title.length() > 0)
			{
				label = title;
				String album = track.getAlbum();
				String artist = track.getArtist();
				String pubDate = track.getDate();
				
				boolean needAlbum = album != null && album.length() > 0;
				boolean needArtist = artist != null && artist.length() > 0;
				boolean needPubDate = pubDate != null && pubDate.length() > 0;
				if (needAlbum || needArtist || needPubDate)
				{
					// The date is parsed with DateParser and formatted with abbreviated names.
					// Each part after the first is preceded by a comma and a space.
					String extra = label + " (";
					if (needAlbum)
					{
						extra = extra + album;
						if (needArtist)
							extra = extra + ", " + artist;
						if (needPubDate)
							extra = extra + ", " + DateUtils.formatDateTime(
									this, 
									DateParser.parse(pubDate).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (needArtist)
					{
						extra = extra + artist;
						if (needPubDate)
							extra = extra + ", " + DateUtils.formatDateTime(
									this, 
									DateParser.parse(pubDate).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (needPubDate)
					{
						extra = extra + DateUtils.formatDateTime(
								this, 
								DateParser.parse(pubDate).getTime(), 
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					extra = extra + ")";
					label = extra;
				}
				
				if (label.length() > 0)
					label = label + " ";
				label = label + track.getUri();
			}
			else
			{
				String uri = track.getUri();
				if (uri != null && uri.length() > 0)
					label = track.getUri();
			}
		}
		label = getString(R.string.listening_to, label);
		return label;
	}
	
	/**
	 * Asks SetRingtoneService to install a playlist track as a system sound. type is 1 for
	 * ringtone, 2 for notification or 4 for alarm, matching getTypeLabel, which throws on any
	 * other value. External storage must be mounted, the index valid and the track not a live
	 * stream; a failed check shows a toast instead. The service answers through
	 * SetRingtoneReceiver broadcasts.
	 */
	private void setAsSound(int index, int type) 
	{
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			AudioItem selectedRingtone = null;
			boolean canSetRingtone = false;
			
			Playlist playlist = this.playlist;
			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
					selectedRingtone = playlist.getItem(index);
				
				if (selectedRingtone != null)
				{
					if (selectedRingtone.getTrackType().isLiveStream())
					{
						// Cannot download and set a stream
						Toast.makeText(
								this, 
								getString(R.string.unable_to_set_live_stream, this.getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// A missing TelephonyManager counts as a phone-capable device. On a device
						// that reports PHONE_TYPE_NONE, only the ringtone type is refused.
						TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null)
							canSetRingtone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						else
							canSetRingtone = true;
						
						if (!canSetRingtone && type == 1)
						{
							// Cannot set a ringtone on a device without phone capabilities
							Toast.makeText(
									this, 
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", selectedRingtone);
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(
							this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
				
			}
			else
			{
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager service to load the saved playlist JSON if it is no older than
	 * maxAgeMilliseconds. The callers pass 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day,
	 * or 0 while the info dialog is being restored. The reply is PLAYLIST_LOADED, which installs
	 * the list, or PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliseconds)
	{
		Intent intent = new Intent(
				"com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Podcast12039_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", 
				"Podcast12039_playlist.json");
		intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Attaches the playlist to the list. The adapter is created on the first call and updated
	 * afterwards, the scroll position saved by savePlaybackPrefs is restored, and a pending
	 * needsSync start is carried out. A null listView skips all of it.
	 */
	void refreshList(ListView listView) 
	{
		if (listView != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter(
						this,
						this.playlist, 
						this.audioCacheService,
						R.layout.podcast_list_row_podcast12039));
			}
			else
			{
				PlaylistAdapter adapter = 
					(PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(this.playlist);
					// A null cache service leaves the adapter's previous store in place; onStop
					// clears it explicitly.
					if (this.audioCacheService != null)
						adapter.setCacheStore(this.audioCacheService);
				}
			}
			
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				// With nothing saved yet, the list goes to row 0 with offset 0.
				int index = 
					prefs.getInt("listIndex", 0);
				int top = 
					prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (this.needsSync && playlist != null && audioService != null)
			{
				// Playback is forced only when the service is idle or paused on a different list,
				// so a track already playing from this list is not restarted.
				boolean selectionInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
					|| (audioService.isPaused() 
						&& !selectionInPlaylist))
				{
					playTrack(0);
				}
				this.needsSync = false;
			}
		}
	}
	
	/**
	 * Applies a repeat mode to the service and the playlist, and persists it as REPEAT_MODE in the
	 * preferences file that getSavedRepeatMode reads. The indicator cycle in onClick resumes from
	 * that stored value. A null or empty message skips the toast; the options menu passes null.
	 */
	private void setRepeatMode(
			RepeatMode repeatMode, 
			String toastMessageOnChange)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if (this.playlist != null)
			this.playlist.setRepeatMode(repeatMode);
		
		SharedPreferences prefs =
			this.getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessageOnChange != null && toastMessageOnChange.length() > 0)
		{
			if (toastMessageOnChange != null && toastMessageOnChange.length() > 0)
			{
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null)
				{
					toast.setText(toastMessageOnChange);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * A missing preferences file, a missing key or an unknown name falls back to OFF.
	 */
	private RepeatMode getSavedRepeatMode()
	{
		SharedPreferences prefs =
			this.getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
		String name = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
		for (RepeatMode mode : RepeatMode.values())
			if (mode.name().equals(name))
				return mode;
		return RepeatMode.OFF;
	}
	
	/**
	 * The title view is looked up lazily and cached. playTrack and onStop clear the cache so that
	 * the next call looks it up again.
	 */
	void setStatusText(String value)
	{
		this.statusText = value;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(value);
	}
	
	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * cache path for it.
	 */
	boolean isDownloaded(String uri)
	{
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts the track at playlist index id. The index is recorded on the playlist, and the
	 * service gets this playlist plus a play intent carrying TRACK_INDEX and, when the cache has
	 * one, a SEEK_TO resume offset. The activity then binds if it is not bound yet. The track is
	 * read through the list adapter, so id must also be a valid adapter position. Without a bound
	 * service, only the current index changes.
	 */
	final void playTrack(final int id) 
	{
		if (playlist != null)
			playlist.setCurrentIndex(id);
		
		AudioItem track = (AudioItem)this.getListAdapter().getItem(id);
		if (track != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", id);
				if (this.audioCacheService != null)
				{
					// A negative value means no offset is stored. The rewind action stores 0,
					// which then seeks to the start.
					int offset = this.audioCacheService.getInt(track.getUri());
					if (offset >= 0)
						intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", offset);
				}
				this.startService(intent);
				
				trackTitleView = null;
				// Binding with the play intent itself sets bindingInProgress, so bindAudioService
				// and onStop both see the bind.
				if (!this.serviceBound)
				{
					bindingInProgress = true;
					this.bindService(
							intent, 
							audioServiceConnection, 
							Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	// Hands the new playlist to the player, keeping the track it is on selected
	void mergePlaylist(Playlist newPlaylist)
	{
		// When the service holds another object for the same playlist, the selection is
		// recomputed. The old current index is kept if its item in the old list is still the
		// service's current item. Otherwise the playing item is searched in the new list, first as
		// an item and then by uri. For example, if it is found at 5, index 5 becomes the new
		// list's current index; if it is not found, index -1 leaves the selection unchanged.
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				Playlist.logDebugInfo();
				// When the service already holds this activity's own playlist object, no index is
				// recomputed and only the playback state is copied.
				if (current != playlist)
				{
					// The service is playing an unrelated playlist, so it keeps that list and
					// nothing is handed over.
					if (!current.isSamePlaylist(newPlaylist))
						return;
					
					int index = current.getCurrentIndex();
					if (index == -1 
						|| !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's playback state so the new list reports the same state the
				// old one did.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist, in which case it simply receives the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Maps the sound type codes 1, 2 and 4 to their labels; onContextItemSelected maps menu group
	 * 3 to type 4.
	 */
	private String getTypeLabel(int type)
	{
		String label = null;
		switch (type)
		{
			case 1:
				label = getString(R.string.ringtone);
				break;
			case 2:
				label = getString(R.string.notification_sound);
				break;
			case 4:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
	
	/**
	 * Requests a fresh playlist built from the track resource arrays. An empty named list with
	 * this screen's modes is published as the manager's current playlist. The resource ids, the
	 * file name and a save-after flag go into an EXPAND intent, and the refresh spinner starts.
	 * The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both stop the
	 * spinner. If build returns null, a toast is shown and the existing list is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast12039_PlaylistManager.class);
			
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Podcast12039/podcast_playlist_466740_341420_12039")
			.setAdvanceMode(AdvanceMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev341420.app466740.Podcast12039_Episode")
			.build();
			
		if (playlist != null)
		{
			Podcast12039_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Podcast12039_track_files);
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Podcast12039_track_titles);
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Podcast12039_track_descriptions);
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Podcast12039_track_types);
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", 
				"Podcast12039_playlist.json");
			intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(
				this, 
				R.string.unable_to_expand_playlist, 
				Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Prefers the playlist's mode, then the bound service's, and falls back to SEQUENTIAL.
	 * onCreate calls it while playlist is still null.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (this.audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset for refreshList, plus the playlist's
	 * playback state and current index. An empty list has no child, so the offset becomes 0.
	 * Called from onPause and before a refresh.
	 */
	private void savePlaybackPrefs()
	{
		int listPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		//Save the list position and the playlist state
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listPosition);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	void setCurrentTime(String value)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(value);
	}

	/**
	 * Compares playlist identity only, so a paused or stopped service that holds this playlist
	 * still counts.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		return audioService != null 
				&& playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Builds the plain-text share intent. With an active service, the text is its now-playing
	 * text, unless that equals the no_track string, plus the current item's uri. Otherwise it is
	 * the label of the playlist's current track. An empty result falls back to listening_to with
	 * the activity title.
	 */
	private Intent buildShareIntent()
	{
		String message = "";
		if (audioService != null && audioService.isActive())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 
				&& !title.equals(this.getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, title);
			}
			
			AudioItem mediaItem = audioService.getCurrentItem();
			if (mediaItem != null)
			{
				if (message.length() > 0)
					message = message + " ";
				message = message + mediaItem.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				message = buildTrackLabel(item);
			}
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to, UiHelper.getActivityTitle(this, styleId));
		
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return shareIntent;
	}
	
	/**
	 * If the refresh item exists, its action view becomes the spinner now; otherwise
	 * refreshInProgress defers the spinner to onCreateOptionsMenu.
	 */
	private void showRefreshProgress() 
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
			refreshInProgress = true;
	}
	
	/**
	 * Also clears a deferred spinner request. Called from onStop, from the manager receiver and on
	 * expansion errors.
	 */
	final void hideRefreshProgress() 
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	/**
	 * Triggered by the cache's LOADED broadcast for this screen's cache file; onStop cancels the
	 * task.
	 */
	void startCacheLoad()
	{
		pendingLoadTask = new PlaylistCacheTask(this);
		if (pendingLoadTask != null)
			pendingLoadTask.execute();
	}
	
	/**
	 * The manager reads the list from its static current playlist, so that value is set before the
	 * SAVE intent goes out.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Podcast12039_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", 
				"Podcast12039_playlist.json");
		Podcast12039_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}
	
	/**
	 * Binds with a START intent for player type 2 unless a bind is already done or under way.
	 * bindingInProgress blocks a second request while the asynchronous bind completes.
	 * AudioCacheServiceReceiver also calls this after starting an autoplay track.
	 */
	final void bindAudioService()
	{
		if (!serviceBound && !bindingInProgress)
		{
			bindingInProgress = true;
			Intent intent = new Intent(
					"com.mivorio.dev341420.app466740.audio.action.START",
					null, 
					this, 
					AudioService.class);
			intent.putExtra(
					"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
					2);
			this.bindService(
					intent,
					audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() 
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) 
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Play hands this playlist to the service and plays its current index, or index 0
				// when there is no playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					this.startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// only the list's selection moves and the rows are redrawn.
				if (isCurrentPlaylistPlaying())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isCurrentPlaylistPlaying())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceMode.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode shuffleMode;
				String message;
				// Shuffle toggles on the playlist alone. With no playlist, nothing changes and no
				// toast appears.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
				{
					shuffleMode = ShuffleMode.SHUFFLE;
					message = this.getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					shuffleMode = ShuffleMode.SEQUENTIAL;
					message = this.getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(shuffleMode);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The cycle starts from the
				// persisted value, not from the playlist's mode, which load and expansion reset to
				// OFF.
				switch (getSavedRepeatMode())
				{
					case OFF:
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	
	/**
	 * Dispatches a context-menu choice. The item id is the row position set in
	 * onCreateContextMenu, and the group selects the action. Groups 1 to 3 set a sound (group 3 is
	 * alarm type 4), 4 shares, 6 fetches track info, 11 and 12 download with or without autoplay,
	 * 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes. Every
	 * listed group reports handled even when a switch or null check skips its action; other groups
	 * go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean handled = false;
		
		int index = item.getItemId();
		if (index != -1)
		{
			index += this.playlistOffset;
			int menuGroup = item.getGroupId();
			switch (menuGroup)
			{
				case 1:
					if (this.ringtoneEnabled)
						setAsSound(index, 1);
					handled = true;
					break;
				case 2:
					if (this.notificationEnabled)
						setAsSound(index, 2);
					handled = true;
					break;
				case 3:
					if (this.alarmEnabled)
						setAsSound(index, 4);
					handled = true;
					break;
				case 4:
					if (this.shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(index);
							if (track != null)
							{
								String msgBody = buildTrackLabel(track);
								if (msgBody.length() == 0)
									msgBody = getString(R.string.listening_to, UiHelper.getActivityTitle(this, this.styleId));
								
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msgBody);
							}
							else
							{
								Toast.makeText(
										this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(
									this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					handled = true;
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(index);
						if (track != null)
						{
							boolean gettingStreamInfo = track.getTrackType().isLiveStream();
							trackInfoItem = track;
							// onPrepareDialog of the progress dialog starts the info task for
							// trackInfoItem.
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					handled = true;
					break;
				case 11:
					{
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(index);
							// Downloads happen only for remote tracks that are not live streams.
							if (track != null 
								&& track.isRemote()
								&& !track.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									// Without a bound cache service, the same request goes out as
									// a DOWNLOAD intent with AUTOPLAY true.
									// AudioCacheServiceReceiver starts playback for DOWNLOADED or
									// ALREADY_IN_CACHE broadcasts that carry AUTOPLAY true.
									audioCacheService.download(track.getUri(), false, true);
								}
								else
								{
									//Download the remote file and play it when done
									Intent intent = new Intent(
											"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", 
											null, 
											this.getApplicationContext(), 
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev341420.app466740.extra.FROM_URI", 
											track.getUri());
									intent.putExtra(
											"com.mivorio.dev341420.app466740.extra.AUTOPLAY", 
											true);
									startService(intent);
								}
							}
						}
						handled = true;
					}
					break;
				case 12:
					{
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(index);
							if (track != null 
								&& track.isRemote()
								&& !track.getTrackType().isLiveStream())
							{
								// Same as group 11, except that the fallback intent carries
								// AUTOPLAY false, so nothing plays when the download ends.
								if (audioCacheService != null)
								{
									audioCacheService.download(track.getUri(), false, false);
								}
								else
								{
									//Download the remote file
										Intent intent = new Intent(
												"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", 
												null, 
												this.getApplicationContext(), 
												AudioCacheService.class);
										intent.putExtra(
												"com.mivorio.dev341420.app466740.extra.FROM_URI", 
												track.getUri());
										intent.putExtra(
												"com.mivorio.dev341420.app466740.extra.AUTOPLAY", 
												false);
									startService(intent);
								}
							}
						}
						handled = true;
					}
					break;
				case 13:
					{
						// Cancelling needs the bound cache service and has no intent fallback.
						if (playlist != null && audioCacheService != null)
						{
							AudioItem track = playlist.getItem(index);
							if (track != null)
								audioCacheService.cancelDownload(track.getUri());
						}
						handled = true;
					}
					break;
				case 14:
					//Stream option
					{
						// Stream and Play both start the track through playTrack.
						this.playTrack(index);
						handled = true;
					}
					break;
				case 15:
					//Play option
					this.playTrack(index);
					handled = true;
					break;
				// Pause and stop act only when this row is the service's current track in this
				// same playlist. refreshPlaylist and setActive run before the intent is sent.
				case 16:
					//Pause option
					if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setActive(true);
						
						startService(new Intent(
								audioService.getPauseAction(), 
								null, 
								this, 
								audioService.getClass()));
					}
					handled = true;
					break;
				case 17:
					//Stop option
					if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setActive(true);
						
						startService(new Intent(
								audioService.getStopAction(), 
								null, 
								this, 
								audioService.getClass()));
					}
					handled = true;
					break;
				case 18:
					//Rewind option
					{
						// Rewinding the playing track seeks the service to 0 and zeroes the stored
						// resume offset, so a later playTrack starts from the beginning. Any other
						// track only has its offset zeroed. The list redraws only if something
						// changed.
						boolean refreshList = false;
						if (audioService != null
							&& playlist != null)
						{
							//Handle the currently playing track
							if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index))
							{
								audioService.refreshPlaylist();
								audioService.setActive(true);
								
								//Rewind the time position to the start
								audioService.seekTo(0);
								if (audioCacheService != null)
									audioCacheService.putInt(
											playlist.getUriAt(index), 
											0);
								refreshList = true;
							}
							else if (audioCacheService != null)
							{
								//Rewind the cached track to the start
								audioCacheService.putInt(
										playlist.getUriAt(index), 
										0);
								refreshList = true;
							}
						}
						if (refreshList)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						handled = true;
					}
					break;
				case 19:
					//Delete option
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(index);
						if (track != null)
						{
							if (audioCacheService != null)
							{
								// A DELETED broadcast for a uri in this playlist makes
								// AudioCacheServiceReceiver show a toast.
								audioCacheService.deleteCached(track.getUri());
							}
							else
							{
								//Delete the file (if downloaded)
								Intent intent = new Intent(
										"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", 
										null, 
										this.getApplicationContext(), 
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev341420.app466740.extra.FROM_URI", 
										track.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				default:
					break;
			}
		}
		if (!handled)
			handled = super.onContextItemSelected(item);
		return handled;
	}
	
	/**
	 * Builds the screen and decides where the playlist comes from. Saved state first restores the
	 * info-dialog fields, the status text and the refresh flags. If the manager is not already
	 * loading, an expandable playlist is requested with loadPlaylist and the list waits for the
	 * broadcast. Otherwise the playlist is built synchronously from the four resource arrays and
	 * shown. While the manager is loading, expandability is computed only on a fresh start, since
	 * saved state already carries it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.audio_list);
        
		if (styleId == -1)
		{
			styleId = UiHelper.getActivityIndex((Context)this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) 
		{
			UiHelper.setupActionBar(
					actionBar, 
					false, 
					layoutHelper.getResourceId(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, styleId);
		}
		
		ListView listView = this.getListView();
		registerForContextMenu(listView);
        
		View frostedBackground = findViewById(R.id.background_frosting);
		if (frostedBackground != null)
			frostedBackground.setBackgroundColor(0x7f333333);
		
		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null)
		{
			// A pending info request restored from GettingTrackInfo also counts as showing.
			wasShowingTrackInfo = 
				this.showingTrackInfo = 
					savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				wasShowingTrackInfo = true;
			trackInfoTitle = 
				savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = 
				savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = 
				savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = 
				savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = 
				savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = 
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = 
				savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			
			refreshInProgress = 
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = 
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = 
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        needsSync = false;
		if (!Podcast12039_PlaylistManager.isLoading(this)) 
		{
			this.playlistExpandable =
					Playlist.isExpandable(this, R.array.Podcast12039_track_types, R.array.Podcast12039_track_files);
			if (this.playlistExpandable) 
			{
				needRefreshAction = true;
				// Max age 0 while the info dialog is being restored, otherwise one day, which is
				// 86,400,000 ms.
				loadPlaylist((showingTrackInfo || wasShowingTrackInfo) ? 0 : 24 * 60 * 60 * 1000);
			} 
			else 
			{
				playlist = new PlaylistBuilder(this)
				.setName("Podcast12039/podcast_playlist_466740_341420_12039")
				.loadTracks(this, R.array.Podcast12039_track_files, R.array.Podcast12039_track_titles, R.array.Podcast12039_track_descriptions, R.array.Podcast12039_track_types)
				.setAdvanceMode(AdvanceMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev341420.app466740.Podcast12039_Episode")
				.build();
				refreshList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				needRefreshAction = 
					this.playlistExpandable = 
						Playlist.isExpandable(this, R.array.Podcast12039_track_types, R.array.Podcast12039_track_files);
			}
			// A running expansion gets its spinner back, deferred until the menu exists.
			if (Podcast12039_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		//Ensure we control the volume when the user presses the hardware buttons
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		ThemeHelper2.apply(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			this.lastRotation = display.getRotation();
	}
	
	/**
	 * Builds the per-track actions for a long-pressed row; nothing is added when there is no
	 * playlist or the index is invalid. With a bound cache service, a remote track not yet cached
	 * gets download, cancel and stream entries according to its cache state. Other tracks get play
	 * and delete instead. Both kinds get pause, stop and rewind according to playback state, and
	 * share is added whenever it is enabled.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items carry the unshifted position as their id; onContextItemSelected adds
		// playlistOffset itself.
		int id = info.position;
		id += this.playlistOffset;
		if (playlist != null 
			&& playlist.isValidIndex(id))
		{
			AudioItem track = playlist.getItem(id);
			if (track != null)
				menu.setHeaderTitle(track.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCacheService != null)
			{
				if (track != null 
					&& track.isRemote()
					&& !track.isLocalFile()
					&& !audioCacheService.isReady(track.getUri()))
				{
					if (downloadEnabled)
					{
						boolean canDownload = false;
						
						String cacheKey = track.getUri();
						CacheStatus status = null;
						if (audioCacheService != null)
						{
							status = audioCacheService.getItemState(cacheKey);
							// Download is hidden while the item is queued, downloading, downloaded
							// or playing. Download-and-play is also hidden while the item is
							// streaming.
							canDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						
						if (canDownload)
						{
							boolean isStreaming = (audioCacheService.getItemState(track.getUri()) == CacheStatus.STREAMING);
							
							if (!isStreaming)
								menu.add(
										11, info.position,
										0, 
										R.string.audio_context_menu_download_and_play);
							
							menu.add(
									12, info.position, 
									0, 
									R.string.audio_context_menu_download);
						}
					}
					
					{
						boolean canCancel = false;
						
						String cacheKey = track.getUri();
						if (audioCacheService != null)
						{
							canCancel = audioCacheService.getItemState(cacheKey) == CacheStatus.DOWNLOADING;
						}
						
						if (canCancel)
						{
							menu.add(
									13, 
									info.position, 
									0, 
									R.string.audio_context_menu_cancel_download);
						}
					}
					
					{
						// Stream is hidden while the item is streaming, downloading, downloaded or
						// playing.
						boolean canStream = false;
						
						String cacheKey = track.getUri();
						CacheStatus status = null;
						if (audioCacheService != null)
						{
							status = audioCacheService.getItemState(cacheKey);
							canStream = status != CacheStatus.STREAMING
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (canStream)
							menu.add(
									14,
									info.position,
									0,
									R.string.audio_context_menu_stream);
					}
					
					boolean isPlaying = false;
					if (audioService != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						isPlaying = playlist.isCurrentIndex(id);
					}
					
					// Pause needs the service to be playing. Stop and rewind also accept a paused
					// service, and rewind needs a position above 0.
					if (isPlaying && audioService.isPlaying())
						menu.add(
								16, 
								info.position, 
								0, 
								R.string.audio_context_menu_pause);
					
					if (isPlaying 
						&& (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(
								17, 
								info.position, 
								0, 
								R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(
								18, 
								info.position, 
								0, 
								R.string.audio_context_menu_rewind);
					}
					else if (this.audioCacheService.getInt(track.getUri()) > 0)
					{
						menu.add(
								18, 
								info.position, 
								0, 
								R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					boolean isPlaying = false;
					if (audioService != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						isPlaying = playlist.isCurrentIndex(id);
					}
					
					// The playlist's playback state stands for its current track, so play is
					// offered unless this row is current and Playing.
					PlaybackState trackState = playlist.getPlaybackState();
					if (!isPlaying || trackState != PlaybackState.Playing)
						menu.add(
								15, 
								info.position, 
								0, 
								R.string.audio_context_menu_play);
					
					if (isPlaying)
					{
						if (trackState == PlaybackState.Playing
							|| trackState == PlaybackState.Preparing)
							menu.add(16, 
									info.position, 
									0, 
									R.string.audio_context_menu_pause);
						
						if (trackState != PlaybackState.Stopped)
							menu.add(
									17, 
									info.position, 
									0, 
									R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(
								18, 
								info.position, 
								0, 
								R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getInt(track.getUri()) > 0)
					{
						menu.add(
								18, 
								info.position, 
								0, 
								R.string.audio_context_menu_rewind);
					}
					
					// Delete appears only for tracks the cache reports as ready.
					if (track != null 
						&& audioCacheService.isReady(track.getUri()))
						menu.add(
								19, 
								info.position, 
								0, 
								R.string.audio_context_menu_delete);
				}
			}
			
			if (this.shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Each dialog is created once here; onPrepareDialog fills in its content every time it is
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_ERROR:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case DIALOG_SHOWING_TRACK_INFO:		
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept so that onPrepareDialog and onSaveInstanceState can reach its fields and
				// its scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = 
					new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new InfoOkListener2(this))
						.setOnCancelListener(new InfoCancelListener2(this))
						.create();
				break;
			case DIALOG_GET_TRACK_INFO:
				{
					ProgressDialog d = new ProgressDialog(this);
					d.setMessage(getString(R.string.getting_track_info));
					d.setIndeterminate(true);
					d.setOnCancelListener(new ProgressCancelListener2(this));
					dialog = d;
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the menu, then removes share when shareMenuEnabled is false and refresh when
	 * needRefreshAction is false. A spinner requested before the menu existed is shown here once
	 * refreshMenuItem is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean handled = false;
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					// The provider keeps its history in share_history.xml and receives the share
					// text as it stands when the menu is created.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		if (!handled)
			handled = super.onCreateOptionsMenu(menu);
		return handled;
	}
	
	/**
	 * Cancels the info task and drops the references to the queried item, the service and the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (this.pendingLoadTaskRef != null)
		{
			this.pendingLoadTaskRef.cancel(true);
			this.pendingLoadTaskRef = null;
		}
		
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen for the tapped row. The playlist travels through the manager's
	 * static current playlist and only the index through the intent. The start is deferred through
	 * LifecycleHelper.runDeferred.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		int newPosition = position + this.playlistOffset;
		if (newPosition >= 0)
		{
			//Show the selected episode
			Intent intent = new Intent(this, Podcast12039_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", newPosition);
		
			Podcast12039_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
		}
		
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Repeat items are handled only when a playlist exists. Items not marked handled, including
	 * the two shuffle items, go to UiHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
		switch (item.getItemId()) 
		{
			case R.id.preferences:
				{
					startActivity(new Intent(this, PodcastPreferences.class));
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				{
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				}
				break;
			case R.id.shuffle_mode_on:
				{
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				}
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null)
				{
					boolean selectionIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int id = playlist.getCurrentIndex();
					// Requires the service to hold this playlist and a current index to exist, the
					// same test onPrepareOptionsMenu uses for visibility.
					if (selectionIsInPlaylist && id != -1)
					{
						Intent intent = new Intent(this, Podcast12039_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", id);
						
						Podcast12039_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else
						Toast.makeText(
								this,
								R.string.no_current_track,
								Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(
							this,
							R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				// Saving the scroll position first lets refreshList restore it once the expanded
				// list arrives.
				savePlaybackPrefs();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
		}
		
		if (!handled)
			handled = UiHelper.handleMenuItem(this, item);
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
	/**
	 * Persists the list position and playback state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() 
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		
		//Record the position in the list of the song view
		savePlaybackPrefs();
		
		retainingConfig = false;
	}
	
	/**
	 * Runs each time a dialog is shown. For the result dialog, it fills the title, with fallback
	 * text when the title is empty. Artist, album, year, shoutcast and description are each shown
	 * with their heading and divider only when non-empty. For the progress dialog, it starts the
	 * info task that fits the track.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
			case DIALOG_SHOWING_TRACK_INFO:
				if (showingTrackInfo)
				{
					if (trackInfoView != null)
					{
						View view;
						TextView textView;
						
						//Title
						textView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (textView != null)
						{
							if (trackInfoTitle != null && trackInfoTitle.length() > 0)
								textView.setText(trackInfoTitle);
							else
								textView.setText(getString(R.string.track_has_no_title));
						}
						
						//Artist
						{
							View headingView = trackInfoView.findViewById(R.id.artist_heading);
							View lineView = trackInfoView.findViewById(R.id.artist_line);
							textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
							if (trackInfoArtist != null && trackInfoArtist.length() > 0)
							{
								if (headingView != null)
									headingView.setVisibility(View.VISIBLE);
								if (lineView != null)
									lineView.setVisibility(View.VISIBLE);
								if (textView != null)
								{
									textView.setText(trackInfoArtist);
									textView.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if (headingView != null)
									headingView.setVisibility(View.GONE);
								if (lineView != null)
									lineView.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
						}
						
						//Album
						{
							View headingView = trackInfoView.findViewById(R.id.album_heading);
							View lineView = trackInfoView.findViewById(R.id.album_line);
							textView = (TextView)trackInfoView.findViewById(R.id.album_text);
							if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
							{
								if (headingView != null)
									headingView.setVisibility(View.VISIBLE);
								if (lineView != null)
									lineView.setVisibility(View.VISIBLE);
								if (textView != null)
								{
									textView.setText(trackInfoAlbum);
									textView.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if (headingView != null)
									headingView.setVisibility(View.GONE);
								if (lineView != null)
									lineView.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
						}
						
						//Year
						{
							View headingView = trackInfoView.findViewById(R.id.year_heading);
							View lineView = trackInfoView.findViewById(R.id.year_line);
							textView = (TextView)trackInfoView.findViewById(R.id.year_text);
							if (trackInfoYear != null && trackInfoYear.length() > 0)
							{
								if (headingView != null)
									headingView.setVisibility(View.VISIBLE);
								if (lineView != null)
									lineView.setVisibility(View.VISIBLE);
								if (textView != null)
								{
									textView.setText(trackInfoYear);
									textView.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if (headingView != null)
									headingView.setVisibility(View.GONE);
								if (lineView != null)
									lineView.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
						}
						
						//Shoutcast
						{
							View headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
							View lineView = trackInfoView.findViewById(R.id.shoutcast_line);
							textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
							if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
							{
								if (headingView != null)
									headingView.setVisibility(View.VISIBLE);
								if (lineView != null)
									lineView.setVisibility(View.VISIBLE);
								if (textView != null)
								{
									textView.setText(trackInfoShoutcast);
									textView.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if (headingView != null)
									headingView.setVisibility(View.GONE);
								if (lineView != null)
									lineView.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
						}
						
						//Description
						{
							View headingView = trackInfoView.findViewById(R.id.description_heading);
							View lineView = trackInfoView.findViewById(R.id.description_line);
							textView = (TextView)trackInfoView.findViewById(R.id.description_text);
							if (trackInfoDescription != null && trackInfoDescription.length() > 0)
							{
								if (headingView != null)
									headingView.setVisibility(View.VISIBLE);
								if (lineView != null)
									lineView.setVisibility(View.VISIBLE);
								if (textView != null)
								{
									textView.setText(trackInfoDescription);
									textView.setVisibility(View.VISIBLE);
									
									// Posted so the scroll runs after the dialog has laid out its
									// views.
									view = trackInfoView.findViewById(R.id.scrollview);
									if (view != null)
									{
										ScrollView scrollView = (ScrollView)view;
										scrollView.post(new ScrollRunnable3(this, scrollView));
									}
								}
							}
							else
							{
								if (headingView != null)
									headingView.setVisibility(View.GONE);
								if (lineView != null)
									lineView.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			// Live streams go to StreamTrackInfoTask by uri, bundled assets go to MetadataTask
			// with an asset file descriptor, and everything else goes to FileInfoTask by uri. The
			// task is kept in pendingLoadTaskRef so that onDestroy can cancel it.
			case DIALOG_GET_TRACK_INFO:
				{
					final AudioItem track = trackInfoItem;
					if (track != null)
					{
						if (track.getTrackType().isLiveStream())
						{
							trackInfoItem = track;
							Podcast12039StreamInfoListener listener =
								new Podcast12039StreamInfoListener(this, track);
							StreamTrackInfoTask task =
								new StreamTrackInfoTask(listener);
							pendingLoadTaskRef = task;
							task.execute(track.getUri());
						}
						else
						{
							trackInfoItem = track;
							PlaylistMetadataCallback callback =
								new PlaylistMetadataCallback(this, track);
							if (track.isAsset())
							{
								MetadataTask task =
									new MetadataTask(callback);
								pendingLoadTaskRef = task;
								try
								{
									// Assets sit under the playlist's folder when it has one. For
									// example, folder podcasts and uri ep1.mp3 open
									// podcasts/ep1.mp3.
									String assetFilename = track.getUri();
									String folder = playlist.getFolder();
									if (folder != null && !"".equals(folder))
									{
										assetFilename = folder + "/" + assetFilename;
									}
									task.execute(getAssets().openFd(assetFilename));
								}
								catch (IOException e)
								{
									// If the asset cannot be opened, the request is dropped and
									// ShowInfoRunnable is posted for the track instead.
									e.printStackTrace();
									pendingLoadTaskRef = null;
									trackInfoItem = null;
									
									if (mainHandler != null)
										mainHandler.post(
												new ShowInfoRunnable(this, track));
								}
							}
							else
							{
								FileInfoTask task = new FileInfoTask(callback);
								pendingLoadTaskRef = task;
								task.execute(track.getUri());
							}
						}
					}
					else
					{
						// With no item recorded, UnableToGetInfoRunnable is posted rather than run
						// inside dialog preparation.
						if (mainHandler != null)
							mainHandler.post(new UnableToGetInfoRunnable(this));
					}
				}
				break;
		}
	}

	/**
	 * Shows Go to Current Track only when the service holds this playlist and the playlist has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		boolean handled = false;
		
		//Show or hide the "Go to Current Track" menu item
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean selectionIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int id = playlist.getCurrentIndex();
				if (selectionIsInPlaylist && id != -1)
					menuItem.setVisible(true);
				else
					menuItem.setVisible(false);
			}
			else
				menuItem.setVisible(false);
		}
		
		if (!handled)
			handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}

	/**
	 * Only expandable playlists are refreshed on return. An EXPANDED status expands again, a SAVED
	 * status reloads with a one-day max age, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Podcast12039_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Applied once and then cleared, so a later resume keeps whatever scroll position the user
		// has since reached.
		if (this.listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
	 * written only while a request is pending, and TrackInfoScrollY only while the result dialog
	 * is up.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = 
					view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers. Each step is guarded by its flag or by
	 * a null receiver, so a second onStart without onStop does not bind or register twice. onStop
	 * undoes every step and resets the guards.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), styleId);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		
		//Bind to the service that plays the music
		bindAudioService();
		
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev341420.app466740.AudioCache.action.START", 
					null, 
					this, 
					AudioCacheService.class);
			this.bindService(
					intent, 
					cacheServiceConnection, 
					Context.BIND_AUTO_CREATE);
		}
		
		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				this.registerReceiver(audioCacheReceiver, filter);
		}
		
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, intentFilter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev341420.app466740.Podcast12039.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving. It then cancels the cache
	 * load, unbinds both services, unregisters all four receivers, and drops view references so
	 * they are looked up again after a restart.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (playlistExpandable 
				&& !Podcast12039_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		
		if (pendingLoadTask != null)
		{
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		
		if (this.serviceBound || bindingInProgress)
		{
			this.unbindService(audioServiceConnection);
			this.serviceBound = false;
			bindingInProgress = false;
		}
		
		// The adapter's cache store is cleared before the cache service is unbound, so the list
		// stops reading from the service.
		PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(null);
		
		if (this.cacheServiceBound || cacheServiceBinding)
		{
			this.unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		progressBar = null;
		
		// Clears both the spinner and any deferred spinner request.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
		AudioService audioService = this.audioService;
	}
}
