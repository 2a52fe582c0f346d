/*
 * Shows the podcast's episode list and ties it to an audio playback service and an audio cache
 * service. onCreate builds the playlist straight from resource arrays or, when the tracks are
 * expandable, asks Podcast12019_PlaylistManager to load or expand it. The four receiver classes
 * registered in onStart feed results back into the shared fields playlist, audioService and
 * cacheService. Playback, download, delete and rewind requests are sent as action intents to the
 * services, or as direct calls on a bound service. onStart binds and registers, onStop undoes each
 * step, and the two must stay paired.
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

import java.io.File;
import java.io.IOException;

public class Podcast12019 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Gates the download entries of the context menu for remote tracks.
     */
    private static boolean downloadEnabled = true;

	/**
	 * Shared by all instances; onCreate uses it to look up the "button_grid" resource id for the
	 * action bar.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Read and replaced by the receiver classes, so changes here show up in their handling too;
     * the manager's LOADED and EXPANDED results swap in a new object.
     */
    Playlist playlist;
	CacheStore listBinding;

    /**
     * Every use in this class checks it for null first or goes through a check that does, and
     * onDestroy clears it.
     */
    AudioService audioService;
    private Podcast12019$AudioServiceReceiver audioReceiver;
    private Podcast12019$AudioCacheServiceReceiver cacheReceiver;
    private Podcast12019$SetRingtoneReceiver ringtoneReceiver;
    private Podcast12019$PlaylistManagerReceiver playlistReceiver;
    /**
     * Replaced on each cache LOADED broadcast or startCacheSync call, and cancelled in onStop.
     */
    Podcast12019CacheSyncTask cacheLoadTask;
    /**
     * Position broadcasts update it only while it is non-null, and onStop clears it.
     */
    SeekBar progressBar;
    TextView timeCurrentView;
    TrackInfoTask infoLoadTask;
    /**
     * -1 means not resolved yet; onCreate fills it once from UiHelper.getActivityIndex.
     */
    int themeId = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayMode playbackType = PlayMode.STREAM;
    /**
     * One toast is reused so that quick repeat-mode taps replace the text instead of stacking
     * messages.
     */
    private Toast toast = null;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView frostingImage;
	/**
	 * List scroll state kept from onSaveInstanceState or onRestoreInstanceState until onResume
	 * applies it and clears it.
	 */
	private Parcelable listState;
	/**
	 * True when the tracks come through the playlist manager rather than straight from resources;
	 * it decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle, saved as "StatusText" so a rotation restores the title.
	 */
	private String statusText;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * shows it once the item is created.
     */
    private boolean refreshInProgress;
    /**
     * When true, the next refreshList with a bound service may start track 0; refreshList clears
     * it.
     */
    boolean pendingAutoSeek;
    private MenuItem refreshItem;
    /**
     * Keeps the refresh item in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;

    /**
     * Builds the "listening to" text: title, then a bracket of whichever of artist, album and date
     * exist, then the URI. Example: title "T", artist "A", album "B", no date gives "T (A, B) "
     * followed by the URI. With an empty title only the URI is used, and a null item gives "". The
     * result is always passed through R.string.listening_to.
     */
    private String formatTrackLabel(AudioItem item) {
        String label = "";

        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();

                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveDate = (year != null && year.length() > 0);

                // The bracket is added only if at least one of the three fields is non-empty; the
                // date is parsed with DateParser and shown in short form.
                if (haveArtist || haveAlbum || haveDate) {
                    label += " (";
                    if (haveArtist) {
                        label += artist;
                        if (haveAlbum) {
                            label += ", " + album;
                        }
                        if (haveDate) {
                            label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveAlbum) {
                        label += album;
                        if (haveDate) {
                            label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveDate) {
                        label += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    label += ")";
                }
                // A title is always present at this point, so the space always separates the label
                // from the URI.
                if (label.length() > 0) {
                    label += " ";
                }
                label += item.getUri();
            } else {
                // A null URI becomes "", so the format below never receives null.
                label = item.getUri();
                if (label == null || label.length() == 0) {
                    label = "";
                }
            }
        }

        label = getString(R.string.listening_to, label);

        return label;
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name under "REPEAT_MODE",
     * where onClick reads it back to choose the next mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // The same preferences file and key are read by the repeat box in onClick, so both places
        // must keep the same names.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // A null or empty message, as from the options menu, changes the mode silently.
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * The Runnable is built from this activity once per instance.
     */
    Runnable progressTask = new Podcast12019ProgressTask(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Becomes true when the restored state shows or was loading track info; it then stops a
		// cached playlist from being reused.
		boolean startActive = false;

		super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = this.getListView();

        registerForContextMenu(listView);

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(2134061875);
        }

        // Restores the track info dialog fields, the title text and the refresh flags that
        // onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            startActive = showingTrackInfo;
            // A pending track info lookup also counts as active, even if the dialog was not shown
            // yet.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                startActive = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		pendingAutoSeek = false;

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is made.
        if (!Podcast12019_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                            R.array.Podcast12019_track_types,
                            R.array.Podcast12019_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 86,400,000 ms, one day, as the maximum age, or 0 when track info was
                // showing or pending.
                loadPlaylist(!showingTrackInfo && !startActive ? 86400000L : 0L);
            } else {
                // Without expansion, the playlist is built at once from the four resource arrays,
                // with manual advance, repeat off and the current shuffle mode.
                playlist = new PlaylistBuilder(this).setName("Podcast12019/podcast_playlist_466740_341420_12019")
                        .loadTracks(this,
                                R.array.Podcast12019_track_files,
                                R.array.Podcast12019_track_titles,
                                R.array.Podcast12019_track_descriptions,
                                R.array.Podcast12019_track_types)
                        .setAdvanceMode(AdvanceMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12019_Episode")
                        .build();
                refreshList(listView);
            }
        } else {
            // The expandable flag is worked out only on a fresh start; after a restore it came
            // from the saved bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast12019_track_types,
                        R.array.Podcast12019_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner for an expansion that is still running; it is kept in
            // refreshInProgress until the menu exists.
            if (Podcast12019_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);

        // Records the rotation at creation time.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

    /**
     * Stores the text in statusText before showing it, so it is kept even when the view is not
     * found yet; the view is looked up again after playTrack or onStop clear it.
     */
    @SuppressWarnings("deprecation")
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up the time view once and caches it; if the layout has no such view, the call does
     * nothing.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

	/**
	 * Asks the playlist manager service to load the saved JSON playlist; its answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.action.LOAD", null,
				this,
                Podcast12019_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME",
				"Podcast12019_playlist.json");

		intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);

		startService(intent);
	}

	/**
	 * Binds the playlist to the list, creating the adapter the first time and reusing it after,
	 * then restores the scroll position saved by saveListPosition.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) { // If there is no adapter, build one and bind it to the list
				PlaylistAdapter adapter;
				adapter = new PlaylistAdapter(Podcast12019.this,
						playlist, cacheService, R.layout.podcast_list_row_podcast12019);
				this.setListAdapter(adapter);
			} else { // if there is an existing adapter, we just update it with
						// the playlist
				PlaylistAdapter adapter;
				adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cacheService is not passed on, so the adapter keeps whatever store it
					// had; onStop clears it there separately.
					if (cacheService != null) {
						adapter.setCacheStore(cacheService);
					}
				}
			}

			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// The saved first-row index and pixel offset default to 0, 0, which is the top of
				// the list.
				this.getListView().setSelectionFromTop(index, top);
			}

			// Starts track 0 only if the service is stopped, or paused on a different playlist; a
			// paused track of this list is left alone. The flag is cleared either way.
			if (pendingAutoSeek && playlist != null && audioService != null) {
				boolean sameList;

				sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
				}
				pendingAutoSeek = false;
			}
		}
	}

    // Re-checks the cache entries against the files and the player, as a LOADED broadcast does
    final void startCacheSync() {
        // Stored in cacheLoadTask so that onStop can cancel it.
        cacheLoadTask = new Podcast12019CacheSyncTask(this);
        cacheLoadTask.execute(new Void[0]);
    }

    boolean cachedFileExists(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the service gives for it.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing until the audio service is bound and a playlist is given.
        if (audioService != null && newPlaylist != null) {
            Playlist playlistRef = audioService.getPlaylist();
            if (playlistRef != null) {
                Playlist.logDebugInfo();
                // When the service holds a different object than this activity's playlist, it is
                // synced only if it is the same playlist; otherwise the method returns and the
                // service keeps its own list.
                if (playlistRef != playlist) {
                    if (!playlistRef.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = playlistRef.getCurrentIndex();
                    // The service's own index is trusted only if it still points at the item the
                    // service is playing; otherwise that item is searched in the new list, first
                    // as an item and then by URI.
                    if (index == -1 || !AudioItem.isSameItem(playlistRef.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOfItem(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or outside the new list leaves the new list's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service had a playlist, even when it
                // is the same object.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions are shifted by listOffset to get the playlist index; a negative result
		// opens nothing.
		int index = listOffset + position;

		if (index >= 0) {
			Intent intent = new Intent(this, Podcast12019_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// The detail screen gets only an index, so the manager's current playlist is set to
			// this one before it starts.
			Podcast12019_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleHelper.runDeferred(this, new DeferredIntentStarter(this, intent));
		}

		super.onListItemClick(l, v, position,id);
	}

    /**
     * Makes the track current, hands the playlist to the service, and starts playback at the
     * position saved in the cache service for that URI, if there is one.
     */
    final void playTrack(final int index) {
        AudioItem selectedItem;

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter, so the index must also be valid there.
        selectedItem = (AudioItem)getListAdapter().getItem(index);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());

                intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", index);
                if (cacheService != null) {
                    // A negative saved position means none is stored, so no SEEK_TO is sent; 0 and
                    // above resume there.
                    int seekPosition = cacheService.getInt(selectedItem.getUri());
                    if (seekPosition >= 0) {
                        intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
                    }
                }

                startService(intent);
                // Clears the cached title view so that the next setTrackTitle looks it up again.
                trackTitleView = null;
                // Binds with the same PLAY intent when no bind is active, marking it pending so
                // bindAudioService does not bind a second time.
                if (!playerBound) {
                    playerBindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Each added entry uses the list position as its item id, and onContextItemSelected adds
        // listOffset to it again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int index = listOffset + position;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null) {
                // Remote tracks that are neither local files nor ready in the cache get download,
                // cancel, stream and playback controls; all other tracks get play, pause, stop,
                // rewind and delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isReady(item.getUri())) {
                    if (downloadEnabled) {
                        CacheStatus status = cacheService.getItemState(item.getUri());
                        // Download is offered only when the item is not queued, downloading,
                        // downloaded or playing; "download and play" is also left out while it
                        // streams.
                        boolean canDownload = status != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (canDownload) {
                            if (cacheService.getItemState(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (cacheService.getItemState(item.getUri()) == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    CacheStatus streamStatus = cacheService.getItemState(item.getUri());
                    boolean canStream = streamStatus != CacheStatus.STREAMING
                            && streamStatus != CacheStatus.DOWNLOADING
                            && streamStatus != CacheStatus.DOWNLOADED
                            && streamStatus != CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // The row is the current track only when the service holds this same playlist
                    // and this index is its current one.
                    boolean currentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (currentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean currentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    // Local and cached tracks use the playlist's own playback state: play is shown
                    // unless this row is current and playing.
                    PlaybackState state = playlist.getPlaybackState();
                    if (!currentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (currentTrack) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache service reports as ready.
                    if (item != null && cacheService.isReady(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // The share entry uses group 4, which onContextItemSelected handles.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;
		// The item id holds the list position set in onCreateContextMenu; -1 goes straight to the
		// superclass.
		int index = item.getItemId();

		if (index != -1) {
            index += this.listOffset;

            // Dispatches on the group id set when the entry was added: 11 download and play, 12
            // download, 13 cancel, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4
            // share.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // The second argument is the RingtoneManager type: 1 ringtone, 4 alarm, 2
                        // notification, the same values getRingtoneTypeName accepts.
                        setRingtone(index, 1);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtone(index, 4);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtone(index, 2);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares the same text as formatTrackLabel; the activity title is used
                        // when the text is empty.
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                String text = formatTrackLabel(item2);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            boolean isStream = item2.getTrackType().isLiveStream();

                            // Remembers the item for onPrepareDialog, which starts the metadata
                            // lookup when dialog 3 is shown.
                            trackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise the cache
                            // service is started with a DOWNLOAD intent whose AUTOPLAY extra the
                            // cache receiver reads when the download ends.
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case 14:
                    // Streaming and playing both go through playTrack, which resumes at the saved
                    // position.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only on the service's current track of this playlist; the
                    // service playlist is refreshed and made active before the action intent is
                    // sent.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = (playlist != null && sameList && playlist.isCurrentIndex(index));
                        if (sameTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = (playlist != null && sameList && playlist.isCurrentIndex(index));
                        if (sameTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        // If the row is playing, the service seeks to 0 and the saved position is
                        // reset; otherwise only the saved position is reset. The rows redraw only
                        // when something changed.
                        boolean sameTrack = (sameList && playlist.isCurrentIndex(index));
                        boolean reposition;
                        if (sameTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getUriAt(index), 0);
                            }
                            reposition = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getUriAt(index), 0);
                            reposition = true;
                        } else {
                            reposition = false;
                        }
                        if (reposition) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent is
                            // sent, and the DELETED broadcast later shows a toast.
                            if (cacheService != null) {
                                cacheService.deleteCached(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
		} else {
            processed = super.onContextItemSelected(item);
        }

		return processed;
	}

    /**
     * Starts SetRingtoneService for the item at the given playlist index. It needs mounted
     * external storage, a playlist, a valid index and a track that is not a live stream; each
     * failure shows its own toast.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem selectedItem = null;
                if (this.playlist.isValidIndex(index)) {
                    selectedItem = this.playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (!selectedItem.getTrackType().isLiveStream()) {
                        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // phoneReady is false only when a telephony manager exists and reports no
                        // phone type.
                        boolean phoneReady =
                                (telephonyManager != null && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
                                    ? false : true;

                        // A missing phone blocks only type 1, the ringtone; notification and alarm
                        // sounds are still set.
                        if (phoneReady || ringtoneType != 1) {
                            Intent startIntent = new Intent(this, SetRingtoneService.class);
                            startIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            startIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            startIntent.putExtra("com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(startIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
	}

    /**
     *   RINGTONE: Ring on incoming call
     *   NOTIFICATION: Sound indicating incoming email or text
     *   ALARM: Sound played by the alarm setting
     *
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String result;

        // The three cases are the RingtoneManager constants 1, 2 and 4; any other type throws, so
        // callers must pass one of them.
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * audioCacheBound and audioCacheBindPending guard the cache binding in onStart, and onStop
     * clears both; cacheService is null while the cache service is not bound.
     */
    boolean audioCacheBound;
	private boolean audioCacheBindPending;
	AudioCacheService cacheService;

	final void bindAudioService() {
		// Binds at most once: the pending flag is set before bindService, and onStop clears both
		// flags when it unbinds.
		if (!playerBound && !playerBindPending) {
			Intent intent;
			playerBindPending = true;
			intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			this.bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

    final boolean isCurrentPlaylistPlaying() {
        // True only when the service is bound and holds the same playlist as this activity; the
        // audio receiver drops its broadcasts otherwise.
        boolean match = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

        return match;
    }

    /**
     * playerConnection is shared by bindAudioService and playTrack, so onStop unbinds it only
     * once.
     */
    private ServiceConnection playerConnection = new Podcast12019AudioConnection(this);

	private ServiceConnection cacheConnection = new Podcast12019CacheConnection(this);

    private DelayedRunner listUpdater = new DelayedRunner(new Podcast12019BlinkTask(this));

    /**
     * State of the track info dialog, saved and restored across rotations under the "TrackInfo..."
     * keys.
     */
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share action provider is set up only when shareMenuEnabled is set; otherwise the
        // share item is removed.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                com.actionbarsherlock.widget.ShareActionProvider shareActionProvider = (com.actionbarsherlock.widget.ShareActionProvider)menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);

        // Keeps refreshItem only when a refresh action is wanted; a spinner requested earlier is
        // shown now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

    /**
     * Shows the spinner on the refresh item, or, if the menu is not built yet, records the request
     * in refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Always clears the pending flag, even when there is no item to update.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The manager service saves its current playlist, so this activity's playlist is set there
     * before the intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.action.SAVE", null, this, Podcast12019_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12019_playlist.json");
        Podcast12019_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						Intent intent = new Intent(
								audioService.getPlayAction(), null, Podcast12019.this,
								audioService.getClass());
						// Plays from the playlist's current index, or from 0 when there is no
						// playlist; the service playlist is set first so the index refers to it.
						intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
								2);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(), null, Podcast12019.this,
								audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getStopAction(), null, Podcast12019.this,
								audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
				    // When the service holds this playlist, it moves to the previous or next
				    // track; otherwise only the local playlist cursor moves and the rows redraw.
				    if (isCurrentPlaylistPlaying()) {
				        Intent intent = new Intent(
				                audioService.getPreviousAction(), null, Podcast12019.this,
				                audioService.getClass());
				        startService(intent);
				    } else {
				        if (playlist != null) {
				            playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
		                    if (adapter != null) {
		                        adapter.notifyDataSetChanged();
		                    }
				        } else {
			                Toast.makeText(Podcast12019.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				        }
				    }
					break;
				case R.id.next:
				    if (isCurrentPlaylistPlaying()) {
				        Intent intent = new Intent(
				                audioService.getNextAction(), null, Podcast12019.this,
				                audioService.getClass());
				        startService(intent);
				    } else {
				        if (playlist != null) {
				            playlist.moveToNext(AdvanceMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
		                    if (adapter != null) {
		                        adapter.notifyDataSetChanged();
		                    }
				        } else {
			                Toast.makeText(Podcast12019.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				        }
				    }
					break;
				// Toggles between SEQUENTIAL and SHUFFLE; without a playlist nothing changes and
				// no toast is shown.
				case R.id.indicator_shuffle_box:
					ShuffleMode shuffleMode;
					String message;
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
					break;
				case R.id.indicator_repeat_box:
					// Reads the stored mode, defaulting to OFF, and moves on in the cycle OFF,
					// ONE_TRACK, ALL_TRACKS and back to OFF.
					RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev341420.app466740.SoundBoardActivity", Context.MODE_PRIVATE)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()));
					switch (repeatMode) {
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
					break;
			}
		}
	}

	/**
	 * Uses the service's now-playing text and current URI while the service is active; otherwise
	 * it uses the playlist's current item. If both give nothing, it falls back to the activity
	 * title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		Intent intent = null;

		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();

			// The R.string.no_track placeholder is not shared as if it were a track name.
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			shareText = formatTrackLabel(item);
		}

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
	    
		switch(item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.refresh:
				// The scroll position is saved first so that refreshList can restore it after the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.preferences:
				Intent intent;
				intent = new Intent(Podcast12019.this, PodcastPreferences.class);
				startActivity(intent);
				break;
			// The shuffle items are not handled here and fall through to UiHelper and then to the
			// superclass.
			case R.id.shuffle_mode_on:
				processed = false;
				break;
			case R.id.shuffle_mode_off:
				processed = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					processed = false;
				}
				break;
			case R.id.share:
				final Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				break;
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // The detail screen opens only when the service holds this playlist and a
                    // current index exists, the same test that onPrepareOptionsMenu uses for
                    // visibility.
                    if (sameList && currentIndex != -1) {
                        intent = new Intent(this, Podcast12019_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast12019_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
			default:
				processed = false;
                break;
		}
        // Items not handled here go to UiHelper.handleMenuItem first and then to the superclass.
        return (processed || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
   	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the goto-current-track item only under the same condition that its handler checks.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (sameList && currentIndex != -1) {
                    menuItem.setVisible(true);
                } else {
                    menuItem.setVisible(false);
                }
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
		super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancels a running metadata lookup and drops the pending item so that no lookup result
        // arrives after destruction.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        // Releases the drawables held by the frosting image view.
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * playerBound and playerBindPending are checked before each bind and cleared in onStop after
     * unbinding.
     */
    boolean playerBound = false;
    private boolean playerBindPending = false;
    private boolean configChanging;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean autoStartPending = false;

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

        // Saves the scroll position on every pause, so refreshList can return to it.
        saveListPosition();
		// Set by onRetainNonConfigurationInstance and cleared here.
		configChanging = false;
	}

    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels, or 0 when the list has no
        // child views, together with the playback state name and the current track index.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
	protected void onRestart() {
		super.onRestart();
        // Only expandable playlists are reloaded: an EXPANDED status repeats the expansion, and a
        // SAVED one reloads the file with a one-day maximum age.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Podcast12019_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the scroll state captured in onSaveInstanceState or onRestoreInstanceState once,
		// then clears it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, so onResume can restore it without a new
		// bundle.
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset of the track info dialog is read only while that dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Saved under the same keys that onCreate reads back.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onStart() {
		Intent intent;

		super.onStart();
    	LifecycleHelper.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeId);

        playbackType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service every time the activity starts; onStop unbinds it.
        bindAudioService();

        // The cache service is bound only once; the pending flag blocks a second bind until onStop
        // clears it.
        if (!audioCacheBound && !audioCacheBindPending) {
            audioCacheBindPending = true;
            intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this,
                    AudioCacheService.class);
        	bindService(intent, cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and sets the field to null, so every start registers it exactly once.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast12019$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
            	registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast12019$AudioServiceReceiver(this);
            if (audioReceiver != null) {
            	registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev341420.app466740.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast12019$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast12019$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();

        // Saves the expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Podcast12019_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (playerBound || playerBindPending) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindPending = false;
        }
        // The adapter's cache store is cleared before the cache service is unbound, so the rows no
        // longer use it.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }

        if (audioCacheBound || audioCacheBindPending) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBindPending = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, so the next uses look them up again, and the spinner is
        // cleared.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
	}

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays, starting from an
     * empty playlist with manual advance, repeat off and the current shuffle mode. The manager
     * answers with PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.Podcast12019.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast12019_PlaylistManager.class);
        Playlist playlistRef = null;

        playlistRef = new PlaylistBuilder(this).setName("Podcast12019/podcast_playlist_466740_341420_12019")
                .setAdvanceMode(AdvanceMode.MANUAL)
                .setShuffleMode(Podcast12019.this.getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev341420.app466740.Podcast12019_Episode")
                .build();
        if (playlistRef != null) {
            // The manager fills its current playlist, and the PLAYLIST_EXPANDED handler reads it
            // back.
            Podcast12019_PlaylistManager.setCurrentPlaylist(playlistRef);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast12019_track_files);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast12019_track_titles);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast12019_track_descriptions);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast12019_track_types);
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", "Podcast12019_playlist.json");
            // Asks the manager to write Podcast12019_playlist.json after expanding, so the
            // EXPANDED handler does not save again.
            intent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder gives no playlist, the list is redrawn with the current one.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    @Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	final ShuffleMode getShuffleMode() {
        ShuffleMode result = null;

        if (result == null) {
            // Takes the mode from the playlist first, then from the service, and falls back to
            // SEQUENTIAL when neither exists.
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    result = audioService.getShuffleMode();
                } else {
                    result = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog ids: 0 is the about box, 2 the track info view, and 3 the progress shown while
        // track info loads.
        switch(id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Podcast12019DialogClickListener(this))
                        .setOnCancelListener(new Podcast12019CancelListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast12019TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the track info dialog from the trackInfo fields, and hides each section's heading,
        // line and text when its value is null or empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            String title = getString(R.string.track_has_no_title);
                            titleText.setText(title);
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
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view's queue so that it runs after the
                                // description text has been laid out.
                                scrollView.post(new Podcast12019ScrollTask(this, scrollView));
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
            }
        } else if (id == 3) {
            // Starting dialog 3 also starts the lookup: live streams use StreamTrackInfoTask,
            // assets use MetadataTask on an asset descriptor, and other URIs use FileInfoTask.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    Podcast12019MetadataCallback callback = new Podcast12019MetadataCallback(this, item);
                    StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
                    infoLoadTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Podcast12019TrackInfoCallback callback = new Podcast12019TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        infoLoadTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = playlist.getFolder();
                            // Asset names are relative to the playlist folder: folder "audio" and
                            // URI "ep1.mp3" open "audio/ep1.mp3"; an empty folder leaves the name
                            // as it is.
                            if (folder != null && !folder.equals("")) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Podcast12019UpdateTask(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item, Podcast12019ErrorToastTask is posted to the main handler instead
                // of starting a lookup.
                if (mainHandler != null) {
                    mainHandler.post(new Podcast12019ErrorToastTask(this));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
}
