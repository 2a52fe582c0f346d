/*
 * Episode detail screen for one item of the current podcast playlist. It shows the item's
 * metadata, a seek bar and play/pause controls, and lets the user stream, download, cancel, delete
 * or rewind the episode. onStart loads the playlist and track, binds the audio service and the
 * audio cache service, and registers three broadcast receivers; these call back into the
 * package-private fields and update methods. onStop saves the cache, unbinds both services,
 * unregisters the receivers and drops the cached views. currentTrack, playlist, audioService and
 * audioCache are the shared state behind every update. Either service can be null before binding
 * completes or after onStop, so most actions check them and fall back to sending intents.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast12020_Episode extends SherlockActivity {

	/**
	 * Static switch that gates the download entries in both the context menu and
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Set before bindService so a second onStart does not bind again while a connection is
     * pending. onStop unbinds when either this flag or audioServiceBound is set, then clears both.
     */
    private boolean audioServiceBinding;
    private Podcast12020_Episode$AudioServiceReceiver audioServiceReceiver;
    /**
     * Index into playlist of the shown item. -1 means none is loaded. It is saved in instance
     * state under "Track".
     */
    int currentTrack;
    AudioCacheService audioCache;
    private Podcast12020_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast12020_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    boolean audioCacheServiceBound;
    private boolean audioCacheServiceBinding;
    /**
     * Captured in onCreateOptionsMenu and null until then, so every update method checks them
     * before toggling visibility.
     */
    private MenuItem gotoTrackItem, downloadItem, cancelDownloadItem, deleteItem;
    private TextView statusText;
    private ImageButton playButton, pauseButton;
    private View buttonsView;
    TextView currentTimeText;
    private TextView totalTimeText;
    SeekBar seekBar;
    private ImageView backgroundImage;
    
    Playlist playlist;
    
	private boolean showShareAction;
    
    ProgressBar downloadProgress;

    PlayMode playMode;
    int styleId;

    /**
     * Created with the no-argument constructor during construction, so it posts to the looper of
     * the thread that builds the activity.
     */
    final Handler handler = new Handler();
    
    private DelayedRunner positionUpdater;
    boolean blinkVisible;
    
    private EpisodeCacheClickListener playClickListener;
	private EpisodePauseClickListener2 pauseClickListener;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    
    /**
     * Posted on the seek bar one second ahead by updateSeekBarProgress, only while the service is
     * playing.
     */
    Runnable progressUpdater = new EpisodeProgressUpdaterAlt(this);
	
    /**
     * Listeners and service connections are built once per activity instance and each holds this
     * activity. styleId -1 means not resolved yet; onCreate looks it up.
     */
    public Podcast12020_Episode() {
    	super();
    	styleId = -1;
    	currentTrack = -1;
    	
    	showShareAction = false;
    	
    	playMode = PlayMode.STREAM;
    	
    	playClickListener = new EpisodeCacheClickListener(this);
    	pauseClickListener = new EpisodePauseClickListener2(this); 
    	audioServiceConnection = new EpisodePlaybackServiceConnection(this);
    	audioCacheConnection = new EpisodeCacheServiceConnectionAlt(this);
    	// Started by startPositionUpdates for the Paused state and cancelled by
    	// stopPositionUpdates for every other state.
    	positionUpdater = new DelayedRunner(new EpisodeBlinkRunnableAlt(this));
    }

	/* Returns the cache state of the given file, or the fallback if the cache knows nothing about it. */
	final CacheStatus resolveStatus(String url, CacheStatus fallback) {
		CacheStatus state;
		if (audioCache != null) {
			state = audioCache.getItemState(url);
		} else {
			state = CacheStatus.NONE;
		}
		// Example: a file the cache has never seen reports NONE, so a Playing broadcast shows
		// PLAYING. If the cache reports DOWNLOADED, that state is shown instead.
		return state == CacheStatus.NONE ? fallback : state;
	}

	/**
	 * Makes the item at track current and fills the title, track, date, description and artist
	 * views, hiding empty ones. It then restores the seek position, refreshes the menu items and,
	 * when the service is bound, applies its playback state. Without a playlist or an item at
	 * track, nothing changes, not even currentTrack.
	 */
	void loadTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				currentTrack = track;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String day = "";
				String pubDate = item.getDate();
				// A parseable date becomes a span relative to now at minute resolution, with
				// abbreviated month and relative units. An unparseable date is shown as the raw
				// string.
				if (pubDate != null && pubDate.length() > 0) {
					Date itemDate = null;
					itemDate = DateParser.parse(pubDate);
					Date now = new Date();
					if (itemDate != null) {
						day = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						day = item.getDate();
					}
				}
				
				String artist = item.getArtist() != null ? item.getArtist() : "";
				
				TextView view = (TextView)findViewById(R.id.title_text);
				if (view != null) {
					view.setText(title);
				}
				String track_of = null;
				view = (TextView)findViewById(R.id.track_text);
				// The "x of y" text is 1-based. For example, currentTrack 0 in a 12-item playlist
				// formats with 1 and 12.
				if (currentTrack != -1 && playlist != null) {
					track_of = getString(R.string.x_of_y, currentTrack + 1,
							playlist.size());
					if (view != null) {
						view.setText(track_of);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				view = (TextView)findViewById(R.id.date_text);
				String date = day;
				if (date != null && date.length() > 0) {
					if (view != null) {
						view.setText(date);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				String description_text = "";
				description_text = description;
				view = (TextView)findViewById(R.id.description_text);
				if (view != null) {
					// A null description shows the no_description string. An empty one is shown as
					// it is.
					if (description_text != null) {
						view.setText(description_text);
					} else {
						view.setText(getString(R.string.no_description));
					}
				}
				String item_artist = artist;
				View heading = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				view = (TextView)findViewById(R.id.artist_text);
				// Without an artist the artist heading, line and text are hidden.
				if (item_artist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(item_artist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				updateStatusFor(item.getUri());
				// The duration here is in seconds while the seek bar works in milliseconds, hence
				// the ×1000. For example, 1800 s gives a max of 1,800,000. A duration of 0 or less
				// keeps the previous total and max.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Runs after the max is set. SeekBar clamps progress to its max, so restoring
				// first could cut a saved position short.
				updateSeekFromCache(item.getUri());
				updateGotoItem();
				updateDownloadMenu();
				// Repeats the STATE_CHANGED handling of AudioServiceReceiver, but reads the state
				// straight from the bound service.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateSeekBarProgress();
						stopPositionUpdates();
						showStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
					    startPositionUpdates();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopPositionUpdates();
						showStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopPositionUpdates();
						if (playlist != null) {
							AudioItem current_item = playlist.getItem(currentTrack);
							if (current_item != null && current_item.isRemote()) {
								boolean canCacheItems = false;
								if (audioCache != null) {
									canCacheItems = true;
								}
								boolean ready = false;
								if (canCacheItems) {
									ready = audioCache.isReady(current_item.getUri());
								}
								if (!current_item.isRemote() || !ready) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				String ort_podcast = "Podcast (" + UiHelper.getActivityTitle(this, styleId) + ")";
			}
		}
	}

	void startAudioService(Intent intent) {
		// Always started as well as bound, so the service keeps running after onStop unbinds. If
		// it is already bound, the seek bar is synced right away instead.
		Podcast12020_Episode.this.startService(intent);
		if (! audioServiceBound) {
			audioServiceBinding = true;
			Podcast12020_Episode.this.bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);
		} else {
			updateSeekBarProgress();
		}
	}

	/**
	 * Skips IDs already in the menu, so two calls with the same ID add only one entry.
	 */
	private static void addMenuItem(ContextMenu menu, final int menuItem, final int prompt) {
		if (menu.findItem(menuItem) == null)
			menu.add(0, menuItem, 0, prompt);
	}

	/**
	 * False when the cache is unbound, or when the item is queued, downloading, downloaded or
	 * playing. Any other state, NONE included, allows a download.
	 */
	private boolean isDownloadable(String key) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getItemState(key);
			if (state == CacheStatus.QUEUED) return false;
			if (state == CacheStatus.DOWNLOADING) return false;
			if (state == CacheStatus.DOWNLOADED) return false;
			if (state == CacheStatus.PLAYING) return false;
			return true;
		}
		return false;
	}

	/**
	 * Views are looked up lazily. The buttons container gets the pause listener while playing and
	 * the play listener otherwise, so a tap anywhere on it toggles playback.
	 */
	void updatePlayPauseButtons(boolean playing) {
	    if (playButton == null)
	    	playButton = (ImageButton)findViewById(R.id.play);
	    if (pauseButton == null)
	    	pauseButton = (ImageButton) findViewById(R.id.pause);
	    if (buttonsView == null)
	    	buttonsView = findViewById(R.id.buttons);
	    if (buttonsView != null)
	    	buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
	    if (playButton != null)
	    	playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
	    if (pauseButton != null)
	    	pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private boolean isQueuedOrDownloading(String key) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getItemState(key);
			if (state == CacheStatus.QUEUED) return true;
			if (state == CacheStatus.DOWNLOADING) return true;
		}
		return false;
	}

	private boolean isServicePlayingTrack() {
		// True whenever the bound service holds this screen's playlist, whatever track it is on.
		// isPlayingCurrentTrack below also requires the service index to equal currentTrack.
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getCurrentIndex() == currentTrack;
	}

	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 &&
				  file.equals(getCurrentFile());
	}

	/**
	 * Acts only when the service is on this screen's track. It records PAUSED in the cache before
	 * sending the PAUSE intent to the service.
	 */
	final void pausePlayback() {
		if (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getCurrentIndex() == currentTrack)
		{
			if (audioCache != null)
				audioCache.putItem(getCurrentFile(), CacheStatus.PAUSED);

			Podcast12020_Episode.this.startService(new Intent(
					"com.mivorio.dev341420.app466740.audio.action.PAUSE", null,
					Podcast12020_Episode.this.getApplicationContext(),
					AudioService.class));
		}
	}

	final void setStatusText(String text) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(text);
	}

	private int getSeekPosition() {
		// Progress in milliseconds, or 0 without a seek bar. playTrack sends this as SEEK_TO and
		// stores it in the cache.
		if (getSeekBar() != null)
			return seekBar.getProgress();
		else
			return 0;
	}

	final void updateStatusFor(String url) {
		// Does nothing while the cache service is unbound, leaving the current status text.
		if (audioCache != null)
			showStatus(audioCache.getItemState(url));
	}

	/**
	 * Returns "" without a playlist or without an item at currentTrack.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	final void updateSeekFromCache(String url) {
		// A stored position of 0 or less leaves the seek bar and time label unchanged.
		if (audioCache != null) {
			int position = audioCache.getInt(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}

	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			// Shown only while the service holds this playlist and the playlist's current index
			// differs from the shown track. The menu is invalidated only when visibility actually
			// flips.
			boolean show = audioService != null && currentTrack != -1 &&
					isServicePlayingTrack() &&
					(playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (visible != show) {
				gotoTrackItem.setVisible(show);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}

	/**
	 * Download is visible for a remote, not-yet-ready, downloadable item. Cancel is visible only
	 * while the item is DOWNLOADING. Delete is visible when a remote item is ready in the cache.
	 * Without a cache or playlist, all three are hidden. The options menu is invalidated only if
	 * some item changed.
	 */
	final void updateDownloadMenu() {
		boolean change = false;
		if (audioCache != null && playlist != null) {
			String key = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canDownload = item != null && item.isRemote() &&
					!audioCache.isReady(key);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean enable = canDownload && isDownloadable(key);
				if (visible != enable) {
					downloadItem.setVisible(enable);
					change = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean enable = canDownload &&
						audioCache != null &&
						audioCache.getItemState(key) == CacheStatus.DOWNLOADING;
				if (visible != enable) {
					cancelDownloadItem.setVisible(enable);
					change = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean enable = item != null && item.isRemote() &&
						audioCache.isReady(getCurrentFile());
				if (visible != enable) {
					deleteItem.setVisible(enable);
					change = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()){
				downloadItem.setVisible(false);
				change = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				change = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				change = true;
			}
		}
		if (change)
			this.invalidateOptionsMenu();
	}

	final void setCurrentTime(String text) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(text);
	}

	final void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void updateSeekBarProgress() {
		// Unlike getSeekBar, this always looks the view up again, so it picks up the seek bar
		// after onStop has cleared the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playing = false;
			if (playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.getCurrentIndex() == currentTrack)
			{
				playing = true;
			}

			// Live values are used only when the service is prepared and on this track. Otherwise
			// the position saved in the cache for the shown item is used, with 0 when nothing
			// positive is stored.
			if (audioService.isPrepared() && playing) {
				seekBar.setMax(audioService.getDuration());
				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTime(TimeFormatter.formatMillis(duration));
				else
					setTotalTime("0:00");
				// Schedules progressUpdater one second ahead only while audio is playing, so a
				// paused or stopped service posts nothing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else {
				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
				if (audioCache != null && item != null) {
					int position = audioCache.getInt(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is installed on each call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

			boolean playingCurrentTrack = false;
			if (audioService.isPlaying() && playing)
			{
				playingCurrentTrack = true;
			}
			// Shows the pause button only when the service is playing this screen's track.
			this.updatePlayPauseButtons(playingCurrentTrack);
		}
	}

	final void startPositionUpdates() {
		if (positionUpdater != null)
			positionUpdater.start();
	}

	final void stopPositionUpdates() {
		// Nothing happens until currentTimeText has been looked up. Cancelling also makes the
		// current-time label visible again.
		if (positionUpdater != null && currentTimeText != null) {
		    positionUpdater.cancel();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the activity finishes.
		LifecycleHelper.onBackPressed(this);
		this.finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
	    switch (item.getItemId()) {		
		// IDs 11 to 19 are the entries added in onCreateContextMenu. Without a bound cache, each
		// cache action is sent as an intent to AudioCacheService carrying the current file as
		// FROM_URI.
		case 11:
			if (audioCache != null) {
				// The third argument lines up with the AUTOPLAY extra of the fallback intent: true
				// here, false for ID 12.
				audioCache.download(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
				this.startService(intent);
			}
			break;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);	
				this.startService(intent);
			}
			break;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;
		case 14:
			// ID 14 always streams. ID 15 uses the default play mode, which onStart reloads from
			// preferences.
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			playTrack(playMode);
			break;
		case 16:
			if (isPlayingCurrentTrack()) {
				pausePlayback();				
			}
			break;
		case 17:
			if (isServicePlayingTrack()) {
				Podcast12020_Episode.this.startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP",
						null,
						Podcast12020_Episode.this.getApplicationContext(),
						AudioService.class));
			}
			break;
		case 18:
			// Seeks the service to 0 and clears the saved position of the playlist's current item,
			// the one the service plays. The seek bar is reset only if that item is the shown
			// track.
			if (isServicePlayingTrack()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem current_item = playlist.getCurrentItem();
					if (current_item != null) {
						audioCache.putInt(current_item.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			if (audioCache != null) {						
				audioCache.deleteCached(getCurrentFile());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
						this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFile());			
				this.startService(intent);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
		    break;
		}			
		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast12020);
        TextView text = (TextView)findViewById(R.id.status_text);
        if (text != null) {
        	// If the colour string fails to parse, the exception is swallowed and the layout's own
        	// colour stays.
        	try {
        		text.setTextColor(ColorParser.parseColor("#bebebe"));
        	} catch (IllegalArgumentException e) {
        	}
        }
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	registerForContextMenu(playButton);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }

        // Resolved once, because the constructor sets styleId to -1 and nothing resets it.
        if (styleId == -1) {
        	styleId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12020");
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true,
        			themeHelper.getResourceId(this, "button_grid"));
        	if (styleId >= 0) {
        		UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, styleId));
        	} else {
            	UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));        		
        	}
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
			// Reads the value saved under "Track" in onSaveInstanceState.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
        }
        // With no restored track, the TRACK_INDEX extra of the launching intent selects one after
        // the playlist is fetched from the playlist manager.
        if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
    		if (intent != null) {
    			int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();        		
    			loadTrack(track);
        	}
		}
        
	    LifecycleHelper.onCreate(this);
	    // Volume keys adjust the music stream while this screen is in front.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Built only when both the cache and a playlist exist. A remote, not-yet-cached item
			// gets download, cancel, stream, pause and stop entries. Otherwise play, pause and
			// stop entries are offered depending on the service. Rewind and delete are added in
			// both cases.
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isRemote() &&
						!audioCache.isReady(getCurrentFile())) {
					if (downloadEnabled && isDownloadable(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String key = getCurrentFile();
					boolean canStream = audioCache != null;
					CacheStatus state = null;
					if (canStream) {
						state = audioCache.getItemState(key);
						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						canStream = state != CacheStatus.STREAMING &&
								state != CacheStatus.DOWNLOADING &&
								state != CacheStatus.DOWNLOADED &&
								state != CacheStatus.PLAYING &&
								state != CacheStatus.PAUSED;
					}
					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() &&
							(audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);											
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying()
							|| audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);		
					}
				}
				// Uses the seekBar field as it stands; after onStop it is null until looked up
				// again, and then rewind is not offered.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (audioCache.isReady(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
    
	/**
	 * Dialog id 0 is the about dialog. All other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The four items are kept so updateGotoItem, updateDownloadMenu and onPrepareOptionsMenu
		// can toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
	    if (showShareAction) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	        	ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (shareActionProvider != null) {
	        		shareActionProvider.setShareHistoryFileName("share_history.xml");
					// Share text is the title, then author, album and date in parentheses, joined
					// by ", " as present, then a space and the URI. For example, title T with
					// author A and a parseable date gives "T (A, <date>) <uri>". An unparseable
					// date is dropped, but its parentheses remain.
					String url = "";
					final String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							url = item.getTitle();
							final String author = item.getArtist();
							final String category = item.getAlbum();
							String date = item.getDate();
							boolean has_author = author != null && author.length() > 0;
							boolean has_date = date != null && date.length() > 0;
							boolean has_category = category != null && category.length() > 0;
							if (has_author || has_category || has_date) {
								url += " (";
								if (has_author) {
									url += author;
									if (has_category) {
										url += ", " + category;
									}
									if (has_date) {
										Date itemDate = DateParser.parse(date);
										if (itemDate != null) {
											url += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (has_category) {
									url += category;
									if (has_date) {
										Date itemDate = DateParser.parse(date);
										if (itemDate != null) {
											url += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (has_date) {
									Date itemDate = DateParser.parse(date);
									if (itemDate != null) {
										url += DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								url += ")";
							}
							url += " ";
							url += item.getUri();
						}
					} else {
						// Without a playlist, the activity title is shared instead.
						url = title;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, url));
					shareActionProvider.setShareIntent(intent);
	        	}
	    	}
	    }
	    else {
	    	// The constructor sets showShareAction to false, and nothing shown sets it true, so
	    	// the share item is removed.
	    	menu.removeItem(R.id.share);
	    }
	    
		UiHelper.addCommonMenuItems(inflater, menu, true);
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (backgroundImage != null) {
			// Drops the background image's drawables so they are not held past destroy.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist new_playlist = null;
			// The playlist is replaced only if the manager returns one. A track is loaded only
			// when TRACK_INDEX is present.
			new_playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();
			if (new_playlist != null) {
				playlist = new_playlist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
		    if (track != -1) {
		    	this.loadTrack(track);
		    }	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Stop is sent only when the service holds this playlist, whichever track it is on.
			case R.id.stop:
				if (isServicePlayingTrack()) {
					Podcast12020_Episode.this.startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP",
							null,
							Podcast12020_Episode.this.getApplicationContext(),
							AudioService.class));
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				if (audioCache != null) {
					// The menu download never autoplays, matching context entry 12.
					audioCache.download(getCurrentFile(), false, false);
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
							this.getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);	
					this.startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					// Jumps to the playlist's current index, with a toast when it is -1 or when
					// there is no playlist.
					final int index = playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if (isServicePlayingTrack()) {
					// Same rewind as context entry 18.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem current_item = playlist.getCurrentItem();
						if (current_item != null) {
							audioCache.putInt(current_item.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCache != null) {						
					audioCache.deleteCached(getCurrentFile());
				} else {
					Intent intent = new Intent(
							"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
							this.getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFile());			
					this.startService(intent);
				}
				break;
			default:
				// Common items are handled by UiHelper first. Only unhandled ones reach the
				// superclass.
				if (UiHelper.handleMenuItem(this, item)) {
				} else {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes visibility whenever the menu is prepared. Go-to-track shows when the service
		// holds this playlist and its current index is set and differs from the shown track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				final int index = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playing && index != -1 && index != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		// Unlike updateDownloadMenu, this also honours downloadEnabled, and it shows cancel for a
		// queued item as well as a downloading one.
		if (downloadEnabled && audioCache != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			String key = item != null ? item.getUri() : "";
			boolean canDownload = item != null && item.isRemote() && !audioCache.isReady(key);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(key));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(key));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isReady(key));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object result = super.onRetainNonConfigurationInstance();
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saved under "Track", which onCreate reads back.
		bundle.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		// The playlist and track are loaded before the services are bound, so this loadTrack runs
		// without service or cache state.
		if (playlist == null) {
			playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast12020_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
	    		if (intent != null) {
	    			int track = intent.getIntExtra("TRACK_INDEX", -1);
	    			if (track != -1) {
	    				loadTrack(track);
	    			}
	    		}
			}
		}

		// Reloaded on every start so preference changes apply when the user returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding) {
			// The flag is set before bindService so a repeated start does not bind twice while the
			// connection is pending.
			audioServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev341420.app466740.audio.action.START", null,
					this.getApplicationContext(),
					AudioService.class);
			// The START intent tags this binding with player type 2, the value the receivers
			// compare against.
			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);
		}

		if (!audioCacheServiceBound && !audioCacheServiceBinding) {
			audioCacheServiceBinding = true;
			this.bindService(new Intent(
					"com.mivorio.dev341420.app466740.AudioCache.action.START", null,
					this.getApplicationContext(),
					AudioCacheService.class), audioCacheConnection, Service.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered once per start. onStop unregisters them and nulls
		// the fields, so they listen only between onStart and onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast12020_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				Podcast12020_Episode.this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast12020_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast12020_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				Podcast12020_Episode.this.registerReceiver(audioCacheReceiver, filter);
			}
		}

	    // Does nothing until the audio service is bound, because updateSeekBarProgress needs
	    // audioService.
	    updateSeekBarProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache must be saved before unbinding, because audioCache is nulled below. Without a
		// bound cache, a SAVE_CACHE intent with the same file name is sent instead.
		if (audioCache != null) {
			audioCache.saveCache("Podcast12020_cache.dat");
		} else {
        	Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null,
        			this.getApplicationContext(),
        			AudioCacheService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12020_cache.dat");
			this.startService(intent);
		}
		// Unbinds when either flag is set, so a bind still pending is released too.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheServiceBound || audioCacheServiceBinding) {
			unbindService(audioCacheConnection);
			audioCacheServiceBound = false;
			audioCacheServiceBinding = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// Cleared so the lazy lookups find the views again after a restart.
		statusText = null;
		seekBar = null;
		
		LifecycleHelper.onStop(this);
	}

	void showStatus(final CacheStatus status) {
    	if (statusText == null)
    		statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null) {
    		// STOPPED and READY clear the status text. Every other status shows its label.
    		if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
    			statusText.setText("");
    		} else {
   				statusText.setText(status.getLabel(this));
    		}
    	}
	}

	void playTrack(final PlayMode playMode) {
		// Needs a valid currentTrack. A bound service gets this playlist first. Local files and
		// assets play from the seek position. Remote items play from the cache when ready, stream
		// in STREAM mode, or otherwise download with autoplay. Live streams and non-remote items
		// start nothing.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.refreshPlaylist();
    			audioService.setActive(true);
        	}
    		AudioItem item = playlist.getItem(currentTrack);
    		if (item != null) {
    			if (item.isLocalFile() || item.isAsset()) {
	       			Intent intent = new Intent(
	    					"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
	    					this.getApplicationContext(),
	    					AudioService.class);
	    			intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
	    			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
	    			// The seek position is also stored in the cache so the screen can restore it
	    			// later.
	    			final int position = getSeekPosition();
	    			intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
	    			if (audioCache != null) {
	    				audioCache.putInt(item.getUri(), position);
	    			}
	    			showStatus(CacheStatus.PLAYING);
	    			startAudioService(intent);
	    		} else if (item.isLiveStream() || !item.isRemote()) {
	    		} else if (audioCache != null) {   			
		    		if (audioCache.isReady(item.getUri())) {
		    			Intent intent = new Intent(
		    					"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
		    					this.getApplicationContext(),
		    					AudioService.class);
		    			intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
		    			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
		    			final int position = getSeekPosition();
		    			intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
		    			audioCache.putInt(item.getUri(), position);	    			
		    			// STREAMING is shown only when the service is already streaming this same
		    			// file. Otherwise PLAYING is shown.
		    			if (audioService == null ||
		    					!isCurrentFile(audioService.getCurrentItem().getUri()) ||
		    					!audioService.isStreaming()) {			    			
		    				showStatus(CacheStatus.PLAYING);
		    			} else {
		    				showStatus(CacheStatus.STREAMING);
		    			}
		    			startAudioService(intent);
		    		} else {
		    			if (playMode == PlayMode.STREAM) {
		        			Intent intent = new Intent(
		        					"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
		        					this.getApplicationContext(),
		        					AudioService.class);
		        			intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
		        			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
		        			final int position = getSeekPosition();
		        			intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
		        			audioCache.putInt(item.getUri(), position);	    			
		        			// PLAYING is shown only when the service is already playing this file
		        			// locally. Otherwise the status reads STREAMING.
		        			if (audioService == null ||
		        					!isCurrentFile(audioService.getCurrentItem().getUri()) ||
		        					!audioService.isPlayingLocalFile()) {
		        				showStatus(CacheStatus.STREAMING);
		        			} else {
		        				showStatus(CacheStatus.PLAYING);
		        			}			    			
		        			startAudioService(intent);			    			
		    			} else if (isDownloadable(item.getUri())) {
		        			final String key = item.getUri();
		        		  	if (key != null && key.length() > 0) {
		        		  		// Downloads need external storage. The current seek position is
		        		  		// stored under the URI before the download starts.
		        		  		if (StorageHelper.isExternalStorageAvailable()) {  			
		        		  			audioCache.putInt(item.getUri(), getSeekPosition());
		        		  			// A false return from download means it did not start, which
		        		  			// is reported with a toast.
		        		  			if (!audioCache.download(key, false,
		        		  					true)) {
		        		  				Toast.makeText(this, R.string.error_unable_to_start_download,
		        		  						Toast.LENGTH_LONG).show();

		        		  			}
		        		  		} else {
		        		  			Toast.makeText(this, R.string.error_external_storage_not_available,
		        		  					Toast.LENGTH_LONG).show();
		        		  		}
		        		  	}	    				
		    			}
		    		}
	    		} else {
	      	    	// Reached for a remote item when the cache service is not bound.
	      	    	Toast.makeText(this, R.string.error_unable_to_access_cache,
	      	    			Toast.LENGTH_LONG).show();
	    		}
    		}
    	}		
	}
}
