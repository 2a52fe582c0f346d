/*
 * Shows one episode of the current playlist and lets the user play, pause, stream, download,
 * cancel, rewind or delete it. onStart binds to an audio playback service and an audio cache
 * service and registers three broadcast receivers, which call back into the package-level methods
 * here. onStop saves the cache file, unbinds both services, nulls their fields and unregisters the
 * receivers. The shown track is trackIndex within playlist, and loadTrack fills the text views,
 * cache status, seek bar and menus from it. Playback requests go to the audio service as PLAY,
 * PAUSE and STOP intents, while the cache service keeps a status and a seek position per URI that
 * the screen reads back.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast12037_Episode extends SherlockActivity {
	/**
	 * Stays -1 until onCreate looks up this activity's index; a negative result makes the action
	 * bar use the app name as its title.
	 */
	int logoResId = -1;

	boolean isCacheChecked;

	// Keep track of the time and current track position
	private TextView statusText;
	/**
	 * Progress and max are in milliseconds. Found lazily and set to null in onStop, so code
	 * reaches it through getSeekBar, resetSeekBar or updateSeekBar, which find it again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Used only while bound to the playback service; onStop sets it back to null, so every use
	 * must allow for null.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection3(this);
	private Podcast12037_Episode$AudioServiceReceiver audioServiceReceiver;
	/**
	 * audioServiceBinding marks a bindService call that has been made. onStart binds only when
	 * neither flag is set, and onStop unbinds when either is set, so a bind still in progress is
	 * released too.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;

	AudioCacheService audioCache;
	private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection3(this);
	private Podcast12037_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * The same pair of flags as for the playback service, guarding the cache service binding in
	 * onStart and onStop.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;

	private ImageView backgroundImage;

	// The current playlist
	Playlist playlist;

	// Track index
	int trackIndex = -1;

	private Podcast12037_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	// Preferences
	private boolean shareEnabled = false;

	/**
	 * Static, so it is shared by every instance. When false, onPrepareOptionsMenu hides the
	 * download, cancel and delete items and the context menu leaves out the download entries.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Replaced in onStart by the user's preferred mode. Context item 15 plays with this mode,
	 * while item 14 always streams.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created along with the activity; the cache receiver posts its delayed work to this handler.
	 */
	final Handler handler = new Handler();

	/**
	 * Set on the play button, and on the buttons overlay while nothing plays;
	 * updatePlayPauseButtons swaps the overlay between this listener and the pause listener.
	 */
	private EpisodeOptionClickListener playClickListener = new EpisodeOptionClickListener(this, (byte) 0);

	private EpisodePauseClickListener4 pauseClickListener = new EpisodePauseClickListener4(this, (byte) 0);

	/**
	 * Static helper used in onCreate to look up the button_grid resource id for the action bar.
	 */
	private static ThemeHelper gridResolver = new ThemeHelper();

	/**
	 * Found lazily by showDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;

    /**
     * These four are set in onCreateOptionsMenu and stay null until the menu exists, so
     * updateGotoItem and updateDownloadMenuItems skip them before then.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

	/**
	 * Finds the seek bar on first use and keeps it. After onStop clears the field, the next call
	 * looks it up again; returns null if the layout has no seek bar.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Reads the cache's status for uri and treats both an unbound cache and NONE as "no status",
	 * returning defaultValue in those cases. Example: a stream with no cache entry, asked with
	 * PLAYING, gives PLAYING; an item cached as DOWNLOADED gives DOWNLOADED.
	 */
	final CacheStatus getCacheStatusOrDefault(String uri, CacheStatus defaultValue) {
		CacheStatus state = CacheStatus.NONE;
		if (audioCache != null) {
			state = audioCache.getItemState(uri);
		}
		if (state == CacheStatus.NONE) {
			return defaultValue;
		} else {
			return state;
		}
	}

	/**
	 * Makes savedIndex the shown track and refreshes the whole screen from its AudioItem: title,
	 * position text, date, description, artist, cache status, saved position, duration, menus and
	 * play controls. With no playlist, or no item at that index, it does nothing and trackIndex
	 * keeps its old value.
	 */
	private void loadTrack(int savedIndex) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(savedIndex);
			if (track != null) {
				// trackIndex is set before any UI step below because getCurrentUri, the menu
				// updates and the play-state checks all read it.
				this.trackIndex = savedIndex;
				String trackTitle = track.getTitle();
				String description = track.getDescription();
				String dateString = "";
				String dateParsed = track.getDate();
				if (dateParsed != null && dateParsed.length() > 0) {
					Date date = DateParser.parse(dateParsed);
					Date today = new Date();
					if (date != null) {
						// A parsed date is shown relative to now, with minute resolution and
						// abbreviated units; a string that does not parse is shown as given.
						dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateString = track.getDate();
					}
				}
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackTitle);
				}

				TextView trackText = (TextView)findViewById(R.id.track_text);
				// Example: trackIndex 2 in a playlist of 5 passes 3 and 5 to the x_of_y string.
				// The text is hidden when trackIndex is -1.
				if (trackIndex != -1 && playlist != null) {
					CharSequence trackTextString = this.getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackTextString);
						trackText.setVisibility(View.VISIBLE);
					}
				} else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}

				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0) {
					if (dateText != null) {
						dateText.setText(dateString);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(this.getString(R.string.no_description));
					}
				}

				// The artist heading, line and text are hidden when the item has no artist.
				String artist = track.getArtist();
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				if (artist != null && artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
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

				// Refresh the cache status
				this.refreshCacheStatus(track.getUri());

				// Restore play position
				this.restorePosition(track.getUri());

				// Update the displayed seekbar and time
				int duration = track.getDuration();
				// The track duration is in seconds, and the max is scaled to milliseconds to match
				// the positions the service broadcasts. Example: 90 s gives a max of 90000. A
				// duration of zero or less leaves the old max and total time.
				if (duration > 0) {
					this.setTotalTime(TimeFormatter.formatSeconds(duration));
					if (this.getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}

				this.updateGotoItem();

				this.updateDownloadMenuItems();

				// Check the state of the service
				if (audioService != null) {

					// Does the same work as applyPlaybackState, but reads the live state from the
					// bound service instead of a broadcast, and runs only when the service is
					// already bound.
					this.updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState ps = audioService.getPlaybackState();
					if (ps == PlaybackState.Playing) {
						this.updateSeekBar();
						this.startProgressAnimation();
						updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
					} else if (ps == PlaybackState.Paused) {
						this.stopProgressAnimation();
						updateStatusText(CacheStatus.PAUSED);
					} else if (ps == PlaybackState.Stopped) {
						this.resetSeekBar();
						this.startProgressAnimation();
						updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
					} else if (ps == PlaybackState.Preparing) {
						this.startProgressAnimation();
						if (playlist != null) {
							AudioItem playingTrack = playlist.getItem(this.trackIndex);
							if (playingTrack != null) {
								if (playingTrack.isRemote()) {
									// Buffering is shown only for remote items that the cache
									// cannot yet serve, including when no cache is bound.
									if (audioCache == null || !audioCache.isReady(playingTrack.getUri())) {
										showStatusMessage(this.getString(R.string.buffering));
									}
								}
							}
						}
					}
				}

                String simpleTitle = "Podcast (" +
                        UiHelper.getActivityTitle(this, logoResId) + ")";
			}
		}
	}

	/**
	 * Starts the service with the given intent, then binds with the same intent unless already
	 * bound, so the activity gets the service object. If it is already bound, the seek bar is
	 * synced at once. Because the service is started and not only bound, it can keep running after
	 * onStop unbinds.
	 */
	private void startAudioService(Intent intent) {
		this.startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			this.updateSeekBar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast12037);

        // A failed colour parse is ignored, leaving the colour from the layout.
        TextView statusText = (TextView)this.findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ex) {}
        }

		// Set up the buttons click handlers
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Each control gets its click listener and is registered for the context menu, so a
			// long press reaches onCreateContextMenu.
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		// Same for the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		// Same for the buttons overlay
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

        // Looks up the index by activity name; a negative result falls back to the app name below.
        if (logoResId == -1) {
            logoResId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12037");
        }

        // Set up the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, true, gridResolver.getResourceId(this, "button_grid"));
            if (logoResId >= 0) {
                UiHelper.setActionBarTitle(supportActionBar, UiHelper.getActivityTitle(this, logoResId));
            } else {
                UiHelper.setActionBarTitle(supportActionBar, getString(R.string.app_name));
            }
        }

		// Set the transparency on the background frosting
		View backgroundFrosting = this.findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Restores the index that onSaveInstanceState stored under "Track".
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				this.loadTrack(trackIndex);
			}
		}

		// Load values from the intent.
		if (playlist != null && trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {

				int index = intent.getIntExtra("TRACK_INDEX", -1);

	    		playlist = Podcast12037_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(index);
			}
		}

		// Set up lifecycle
		LifecycleHelper.onCreate(this);

		// The hardware volume keys adjust music volume while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/*
	 * Adds a context menu item unless it is already present
	 */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId) {
        // Skips an id that is already in the menu, so the same entry is never added twice.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * Package-level entry that the playback receiver uses when the service reports a different
     * track.
     */
    static void showTrack(Podcast12037_Episode episode, int index) {
        episode.loadTrack(index);
    }

    /**
     * Both values must use the same unit; the file downloader passes kilobytes. The bar hides
     * itself once progress reaches max: 499 of 500 shows it, and 500 of 500 hides it.
     */
    static void showDownloadProgress(Podcast12037_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startAudioServiceFor(Podcast12037_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    /**
     * Applies a broadcast playback state. The pause button shows only for Playing. Playing syncs
     * the seek bar with the service, Paused shows PAUSED, Stopped resets the bar to 0:00, and
     * Preparing shows buffering for remote items the cache cannot serve.
     */
    static void applyPlaybackState(Podcast12037_Episode episode, PlaybackState state) {
        episode.updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            episode.updateSeekBar();
            episode.startProgressAnimation();
            // A stored cache status takes the place of PLAYING, so an item whose status is
            // DOWNLOADING keeps that label while it plays.
            episode.updateStatusText(episode.getCacheStatusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            episode.stopProgressAnimation();
            episode.updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            episode.resetSeekBar();
            episode.startProgressAnimation();
            episode.updateStatusText(episode.getCacheStatusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            episode.startProgressAnimation();
            if (episode.playlist != null) {
                AudioItem playingTrack = episode.playlist.getItem(episode.trackIndex);
                if (playingTrack != null && playingTrack.isRemote()
                        && (episode.audioCache == null || !episode.audioCache.isReady(playingTrack.getUri()))) {
                    episode.showStatusMessage(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showCacheStatus(Podcast12037_Episode episode, CacheStatus status) {
        episode.updateStatusText(status);
    }

    static void playWithMode(Podcast12037_Episode episode, PlayMode mode) {
        episode.playTrack(mode);
    }

    /**
     * Does nothing without a URI, a bound cache and a playlist. If no service is bound, or it
     * reports -1, or plays another track, only the status is stored and any saved position is
     * left alone.
     */
    static void saveItemState(Podcast12037_Episode episode, String uri, CacheStatus status) {
        // Example: if the service is on this uri at 42000 ms, the item is stored with 42000 and
        // the status; otherwise only the status is stored.
        if (uri != null && episode.audioCache != null && episode.playlist != null) {
            int seek = -1;
            if (episode.audioService != null && uri.equals(episode.audioService.getCurrentItem().getUri()))
                seek = episode.audioService.getPosition();
            if (seek != -1) {
                episode.audioCache.putItem(uri, seek, status);
            } else {
                episode.audioCache.putItem(uri, status);
            }
        }
    }

    static void hideDownloadProgress(Podcast12037_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    static void showPlayButton(Podcast12037_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * STOPPED and READY clear the status line, and every other status shows its label. Example:
     * DOWNLOADED shows its label, while READY leaves "".
     */
    private void updateStatusText(CacheStatus cstatus) {
        if (statusText == null) {
            statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (cstatus != CacheStatus.STOPPED && cstatus != CacheStatus.READY) {
                statusText.setText(cstatus.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

	/**
	 * Does nothing without a playlist or a valid trackIndex. A local file or asset plays from the
	 * seek bar position. A remote item that is not live plays from the cache when ready, streams
	 * when the mode is STREAM, or else starts a download, and its start offset is saved first. A
	 * live remote item matches neither branch.
	 */
	private void playTrack(PlayMode playMode) {
		if (playlist != null) {

			// Stop if the playlist is unable to start at this specified index
			if (playlist.isValidIndex(trackIndex)) {

				// The playlist goes to the bound service first, so the TRACK_INDEX sent below
				// refers to this playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					audioService.setActive(true);
				}

				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					if (track.isLocalFile() || track.isAsset()) {

						Intent intentPlay = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						// Start from the current seek bar position
						int startOffset = getSeekProgress();

			        	// Player type 2 makes the playback receiver treat the resulting state
			        	// broadcasts as belonging to this screen.
			        	intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.trackIndex);
						intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

			        	// Send the offset to the service
        				intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", startOffset);

        				// Stores the start offset as the item's saved position, which
        				// restorePosition and updateSeekBar read back.
        				if (audioCache != null) {
        					audioCache.putInt(track.getUri(), startOffset);
        				}

				        // Update to "playing" before the audio starts loading
        				updateStatusText(CacheStatus.PLAYING);

			        	// Start playing the audio
			        	startAudioService(intentPlay);
					} else if (!track.isLiveStream() && track.isRemote()) {
						// Check the download state
						if (audioCache != null) {
							if (audioCache.isReady(track.getUri())) {
								Intent intentPlay = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.trackIndex);
								intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

								int seek = getSeekProgress();
	        					intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seek);
								audioCache.putInt(track.getUri(), seek);

	        					// Check the service to determine the player state
	        					if (audioService != null && this.isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
		        					// If the service is already streaming this URI, the label
		        					// stays STREAMING instead of switching to PLAYING.
		        					updateStatusText(CacheStatus.STREAMING);
			        			} else {
			        				updateStatusText(CacheStatus.PLAYING);
			        			}

								startAudioService(intentPlay);
							} else if (playMode == PlayMode.STREAM) {
								Intent intentPlay = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								int startOffset = getSeekProgress();

					        	intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.trackIndex);
					        	intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
		        				intentPlay.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", startOffset);

		        				audioCache.putInt(track.getUri(), startOffset);

		        				// Check the service to determine the player state
			        			if (audioService != null && this.isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
		        					// The reverse case: if the service already plays this URI from
		        					// a local file, the label stays PLAYING instead of STREAMING.
		        					updateStatusText(CacheStatus.PLAYING);
			        			} else {
			        				updateStatusText(CacheStatus.STREAMING);
			        			}

					        	// Start playing the audio
					        	startAudioService(intentPlay);
							} else {

								// Not cached and not streamed: download it
								if (canDownload(track.getUri())) {
									String audioUri = track.getUri();

									// Validate the audio URI
									if (audioUri != null && audioUri.length() > 0) {

										// Check external storage
										if (StorageHelper.isExternalStorageAvailable()) {

											// Start a download for this media file
											audioCache.putInt(track.getUri(), getSeekProgress());
											// The last argument is true here and in context item
											// 11, whose intent fallback sends AUTOPLAY true. A
											// false return means the cache did not start the
											// download.
											if (!audioCache.download(audioUri, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}

										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause while playing, play otherwise. Clicking the
	 * overlay does what the visible button would do.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View)this.findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// Clicking the buttons overlay toggles play/pause
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Builds the long-press menu and adds nothing unless both the cache and a playlist are
	 * present. A remote track not yet cached gets download, cancel and stream entries by cache
	 * status; otherwise a play entry is offered. Pause and stop need the service to be on this
	 * exact track, rewind needs the seek bar past 0, and delete needs a cached file. The ids match
	 * the cases in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isRemote() && !audioCache.isReady(getCurrentUri())) {

					// Downloadable
					if (downloadsEnabled && canDownload(getCurrentUri())) {
						addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
					}

					// Cancel download
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
					}

           			// Streaming is offered only when the cache holds none of these active states
           			// for the URI, so it is left out while the item is DOWNLOADING or PAUSED.
           			String uri = getCurrentUri();
           			boolean available = true;
        			if (audioCache != null) {
        				CacheStatus status = audioCache.getItemState(uri);
        				if (status == CacheStatus.STREAMING ||
        						status == CacheStatus.DOWNLOADING ||
	            				status == CacheStatus.DOWNLOADED ||
        						status == CacheStatus.PLAYING ||
	            				status == CacheStatus.PAUSED) {
	            			available = false;
        				}
                	}

                	// Streaming audio file
                	if (available) {
						addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
                	}

                	// Pause
                	if (this.isPlayingCurrentTrack() && audioService.isPlaying()) {
                		// isPlayingCurrentTrack is false when no service is bound, so the
                		// isPlaying call above runs only with a service.
                		addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                	}

                	// Stop
                	if (this.isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                		addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                	}
				} else {

					if (audioService != null) {
						// Play
                    	if (!this.isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    		addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    	}

                    	// Pause
                    	if (this.isPlayingCurrentTrack() && audioService.isPlaying()) {
                    		addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    	}

                    	// Stop
                    	if (this.isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    		addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    	}
					} else {
						// Play
                    	if (!this.isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    		// Always added in this branch: isPlayingCurrentTrack is false without
                    		// a service, so the condition holds before isPlaying is reached.
                    		addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    	}
					}
            	}

            	// Rewind
            	if (seekBar != null && seekBar.getProgress() > 0) {
            		addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
            	}

            	// Delete
            	if (audioCache.isReady(getCurrentUri())) {
            		addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
            	}
    		}
    	}
	}

	/**
	 * True only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; statuses such as NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String uri) {
    	boolean canDownload = false;
    	if (audioCache != null) {
       		CacheStatus status = audioCache.getItemState(uri);
    		if (status != CacheStatus.QUEUED &&
    				status != CacheStatus.DOWNLOADING &&
    				status != CacheStatus.DOWNLOADED &&
    				status != CacheStatus.PLAYING) {
    			canDownload = true;
    		}
    	}

    	return canDownload;
    }

	/**
	 * Compares only the playlists: true when the service holds this screen's playlist, whatever
	 * track it is on and whether or not it is playing.
	 */
	private boolean isCurrentTrackPlaying() {
    	return (audioService != null &&
    			playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
    }

	private boolean isQueuedOrDownloading(String uri) {
		boolean isQueuedOrDownloading = false;
    	if (audioCache != null) {
    		CacheStatus status = audioCache.getItemState(uri);
    		if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
    			isQueuedOrDownloading = true;
    		}
    	}
    	return isQueuedOrDownloading;
    }

	/**
	 * Stricter than isCurrentTrackPlaying, because the service's current index must also equal
	 * trackIndex. Neither method checks whether audio is actually playing.
	 */
	private boolean isPlayingCurrentTrack() {
    	return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getCurrentIndex() == trackIndex);
	}
	
	/**
	 * Rejects null and empty input, so the "" that getCurrentUri returns with no track never
	 * counts as a match.
	 */
	final boolean isCurrentUri(String uri) {
		return (uri != null &&
				uri.length() > 0 &&
				uri.equals(this.getCurrentUri()));
	}

	/**
	 * Uses the same test as isPlayingCurrentTrack. PAUSED is stored in the cache before the intent
	 * is sent, so the status is recorded whenever the service acts on it.
	 */
	final void pausePlayback() {
		boolean doPause =
			(audioService != null &&
             playlist != null &&
             playlist.isSamePlaylist(audioService.getPlaylist()) &&
			 audioService.getCurrentIndex() == trackIndex);

		// Fire the message to the service to pause playback
		if (doPause) {
			// Update state
			if (audioCache != null) {
				audioCache.putItem(getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent intentPause = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intentPause);
		}
	}

	/**
	 * Shows free text in the status line and overwrites any label from updateStatusText; both
	 * methods share the lazily found statusText.
	 */
	final void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)this.findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * The seek bar position in milliseconds, or 0 with no seek bar, used as the start offset for a
	 * PLAY request.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress(): 0;
	}

	final void refreshCacheStatus(String uri) {
		if (audioCache != null) {
			updateStatusText(audioCache.getItemState(uri));
		}
	}

	/**
	 * Returns "" without a playlist or without an item at trackIndex.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				uri = item.getUri();
			}
		}
		return uri;
	}

	/**
	 * A saved position of zero or less counts as no position and leaves the bar and time text
	 * unchanged.
	 */
	final void restorePosition(String uri) {
		if (audioCache != null) {
			int seek = audioCache.getInt(uri);
			if (seek > 0 && this.getSeekBar() != null) {
				seekBar.setProgress(seek);
				setCurrentTime(TimeFormatter.formatMillis(seek));
			}
		}
	}

	/**
	 * Shows the item when the service holds this playlist but the playlist's current index differs
	 * from trackIndex. Example: with index 4 current and index 1 shown, it becomes visible.
	 */
	final void updateGotoItem() {
		// Only show the "goto current" menu item if the current playing item is not the active item
   		boolean shouldShowGotoCurrent = false;
   		if (this.audioService != null) {
   			if (trackIndex != -1 && this.isCurrentTrackPlaying()) {
   				if (playlist != null && playlist.getCurrentIndex() == trackIndex) {
   					// At the current position
   				} else {
   					shouldShowGotoCurrent = true;
   				}
   			}
   		}

   		if (gotoCurrentItem != null) {
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean changed = false;

			boolean state = shouldShowGotoCurrent;
			if (state != isVisible) {
				gotoCurrentItem.setVisible(state);
				changed = true;
			}
			// The menu is invalidated only on a real change, not on every broadcast that calls
			// this method.
			if (changed) {
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)this.findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Sets the visibility of the download, cancel and delete items from the cache state of the
	 * shown URI, and invalidates the menu only when one of them changed. With no cache or
	 * playlist, all three are hidden. Cancel is tied only to DOWNLOADING here, while
	 * onPrepareOptionsMenu also counts QUEUED.
	 */
	final void updateDownloadMenuItems() {
    	boolean changed = false;
    	if (audioCache != null && playlist != null) {

    		String uri = getCurrentUri();

    		AudioItem track = playlist.getItem(trackIndex);
    		// Downloadable means a remote item that the cache cannot yet serve.
    		boolean isDownloadable = track != null && track.isRemote() && !audioCache.isReady(uri);

    		if (downloadItem != null) {
    			boolean isVisible = downloadItem.isVisible();
    			boolean state = isDownloadable && canDownload(uri);
    			if (state != isVisible) {
    				downloadItem.setVisible(state);
    				changed = true;
    			}
    		}

    		if (cancelDownloadItem != null) {
    			boolean isVisible = cancelDownloadItem.isVisible();
    			boolean state =
					isDownloadable &&
    				audioCache != null &&
    				audioCache.getItemState(uri) == CacheStatus.DOWNLOADING;
    			if (state != isVisible) {
    				cancelDownloadItem.setVisible(state);
    				changed = true;
    			}
    		}

    		if (deleteItem != null) {
    			boolean isVisible = deleteItem.isVisible();
    			boolean state = track.isRemote() && audioCache.isReady(getCurrentUri());
    			if (state != isVisible) {
    				deleteItem.setVisible(state);
    				changed = true;
    			}
    		}
    	} else {
    		boolean changedDownload = false;
    		boolean changedCancel = false;
    		boolean changedDelete = false;
    		if (downloadItem != null && downloadItem.isVisible()) {
    			downloadItem.setVisible(false);
    			changedDownload = true;
    		}
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
    			cancelDownloadItem.setVisible(false);
    			changedCancel = true;
    		}
    		if (deleteItem != null && deleteItem.isVisible()) {
    			deleteItem.setVisible(false);
    			changedDelete = true;
    		}
    		changed = changedDownload || changedCancel || changedDelete;
    	}

    	if (changed) {
    		invalidateOptionsMenu();
    	}
    }

	/**
	 * Also the first place where currentTimeText is found, and startProgressAnimation does nothing
	 * until then.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)this.findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Puts the bar at 0 and the time at "0:00", even when no seek bar is found.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
        setCurrentTime("0:00");
	}

	/**
	 * Always finds the seek bar again. If the service is prepared on this exact track, duration
	 * and position come from the service, and progressUpdater is posted after 1000 ms while it
	 * plays. Otherwise the bar shows the shown item's cached position, or 0. Finally it attaches
	 * the seek listener and sets the buttons.
	 */
	final void updateSeekBar() {

		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)  {
			boolean isCurrent =
				(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				 audioService.getCurrentIndex() == trackIndex);
			// Example: a prepared track at 65000 of 180000 ms puts the bar at 65000 with both
			// times formatted; a position of 0 shows "0:00".
			if (audioService.isPrepared() && isCurrent) {
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					this.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				// Configure the progress updater
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}

				if (audioCache != null && item != null) {
					int seekTo = audioCache.getInt(item.getUri());

					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						this.setCurrentTime(TimeFormatter.formatMillis(seekTo));
					} else {
						seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				} else {
					// Without a cache or an item, only the bar resets and the time text stays as
					// it was.
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
			this.updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
		}
	}

	private final DelayedRunner progressAnimator = new DelayedRunner(new EpisodeBlinkRunnable2(this));

	final void stopProgressAnimation() {
		if (this.progressAnimator != null) {
			this.progressAnimator.start();
		}
	}

	/**
	 * Cancels the animator and makes the current time visible, but only once setCurrentTime has
	 * found currentTimeText.
	 */
	final void startProgressAnimation() {
		if (this.progressAnimator != null && this.currentTimeText != null) {
			this.progressAnimator.cancel();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	Runnable progressUpdater = new EpisodeProgressRunnable2(this);

	/**
	 * Dialog id 0 is the about dialog; any other id is left to the framework.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	     Dialog dialog = null;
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
	protected void onPrepareDialog(int id, Dialog dialog) {
	     super.onPrepareDialog(id, dialog);
	}

	/**
	 * Saves the cache under the same filename that the cache receiver matches on LOADED, either
	 * directly when bound or through a SAVE_CACHE intent. It then releases the bindings and
	 * receivers and drops the view references, which updateStatusText and getSeekBar find again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			audioCache.saveCache("Podcast12037_cache.dat");
		} else {
			Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12037_cache.dat");
			startService(startServiceIntent);
		}

		// Unbinding when only the binding flag is set also releases a connection still being made;
		// the reset flags let the next onStart bind again.
		if (audioServiceBound || audioServiceBinding) {
			this.unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheBound || audioCacheBinding) {
			this.unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (this.fileDownloaderReceiver != null) {
			this.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			this.audioCacheReceiver = null;
		}

		// Unhook objects that are not needed with this activity
		statusText = null; seekBar = null;

		LifecycleHelper.onStop(this);
	}

	/**
	 * Picks up the playlist and the shown track, reads the play mode preference, binds both
	 * services unless bound or binding, registers any missing receivers and syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		if (playlist == null) {
	    	playlist = Podcast12037_PlaylistManager.getCurrentPlaylist();

			// Hook up to the current playlist
			playlist = Podcast12037_PlaylistManager.getCurrentPlaylist();
			Playlist pl = playlist;
		}

		if (playlist != null) {
			// Load the track
			if (trackIndex != -1) {
				// A trackIndex already set wins over the intent; the intent's TRACK_INDEX is used
				// only when none is set.
				this.loadTrack(trackIndex);
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						this.loadTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service
		if (!audioServiceBound && !audioServiceBinding) {
			// The flag is set before bindService, so a second onStart before the connection
			// reports in does not bind twice.
			audioServiceBinding = true;
			Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(), AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!audioCacheBound && !audioCacheBinding) {
			// Same guard for the cache service; its start intent carries no player type.
			audioCacheBinding = true;
			Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(startServiceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the update receiver to get updates from the audio service
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered when missing and unregistered in onStop, so
			// one onStart never registers it twice.
			final IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast12037_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (this.fileDownloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new Podcast12037_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				this.registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}
		if (this.audioCacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheReceiver = new Podcast12037_Episode$AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				this.registerReceiver(this.audioCacheReceiver, filter);
			}
		}

		// Update any UI that requires knowledge of the state
		this.updateSeekBar();
	}

	/**
	 * LifecycleHelper is notified before super.onPause and, in onResume, after super.onResume.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The background image's drawables are released after super.onDestroy, and the field is
	 * cleared.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Makes the new intent the one getIntent returns, refreshes the playlist when the manager has
	 * one, and loads any TRACK_INDEX other than -1 at once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// Check the playlist
			Playlist pl = Podcast12037_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				playlist = pl;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				this.loadTrack(newTrackIndex);
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * onCreate restores this value; -1 means no track was shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Notifies LifecycleHelper and finishes the screen instead of calling super.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		finish();
	}

	/*
	 * Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the four items whose visibility changes later, then sets up sharing or removes the
		// share item.
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider sp = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (sp != null) {
					sp.setShareHistoryFileName("share_history.xml"); // Specify a history filename

    	    		// Create a default message
    	    		String shareString = "";
    	            // The share text is "title (artist, album, date) uri", with empty parts left
    	            // out. Example: artist and date without album give "Title (Artist, date) uri".
    	            // With none of the three there are no brackets, and a date that does not parse
    	            // is dropped. With a playlist but no item at trackIndex, the share text stays
    	            // empty.
    	            String uri = this.getTitle().toString();
    	            if (playlist != null) {
		                AudioItem track = playlist.getItem(trackIndex);
		                if (track != null) {
							uri = track.getTitle();
		                	String artist = track.getArtist();
			                String author = track.getAlbum();
			                String dateStr = track.getDate();

			                boolean hasArtist = artist != null && artist.length() > 0;
			                boolean hasAuthor = author != null && author.length() > 0;
			                boolean hasDate = dateStr != null && dateStr.length() > 0;

		                	if (hasArtist || hasAuthor || hasDate) {
		                		uri += " (";
		                		if (hasArtist) {
    	        					uri += artist;

	    	        				if (hasAuthor) {
	    	        					uri += ", " + author;
		    	        			}

	    	        				if (hasDate) {
	    	        					Date date = DateParser.parse(dateStr);
	    	        					if (date != null) {
	    	        						uri += ", " + DateUtils.formatDateTime(this, date.getTime(),
	    	        							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    	        					}
	    	        				}
		    	        		} else if (hasAuthor){
		    	        			// Just the author
		    	        			uri += author;
		    	        			if (hasDate) {
		    	        				Date date = DateParser.parse(dateStr);
	    	        					if (date != null) {
	    	        						uri += ", " + DateUtils.formatDateTime(this, date.getTime(),
	    	        							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    	        					}
		    	        			}
		    	        		} else if (hasDate) {
	        						Date date = DateParser.parse(dateStr);
	        						if (date != null) {
		                        		uri += DateUtils.formatDateTime(this, date.getTime(),
		                        			DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        						}
		                		}
		                		uri += ")";
		                	}

		    		        shareString += uri + " ";
		    		        // Append the media share link
						    shareString += track.getUri();
		    	       }
	            	} else {
	                	shareString = uri;
	                }

	            	// Configure the intent
    	            Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	            sendIntent.setType("text/plain");
    	            // The composed text is passed into the listening_to string as the shared
    	            // message.
    	            sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareString));

    	            // Hand the intent to the share provider
    	            sp.setShareIntent(sendIntent);
		        }
	        }
		} else {
			// With sharing off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}

		// Add the theme menu
		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Prepare options menu
     *
     * Called prior to displaying the menu options. The current state of the menu items is updated.
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto shows when the service holds this playlist and the playlist's current index is set
		// and differs from trackIndex; for example, index 3 current while index 1 is shown.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isTrackPlaying =
					(playlist.isSamePlaylist(audioService.getPlaylist()));
				int pos = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isTrackPlaying && pos != -1 && pos != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		// Update download
        if (Podcast12037_Episode.downloadsEnabled) {
			if (audioCache != null && playlist != null) {

				String uri = this.getCurrentUri();

				AudioItem track = playlist.getItem(trackIndex);
				boolean isDownloadable = track != null && track.isRemote() && !audioCache.isReady(uri);

				if (downloadItem != null) {
					downloadItem.setVisible(isDownloadable && this.canDownload(uri));
				}

				if (cancelDownloadItem != null) {
					// Cancel here covers QUEUED as well as DOWNLOADING.
					cancelDownloadItem.setVisible(isDownloadable && this.isQueuedOrDownloading(uri));
				}

				if (deleteItem != null) {
					deleteItem.setVisible(track.isRemote() &&
							audioCache.isReady(getCurrentUri()));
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

	/*
	* Options handler
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The default branch offers the item to UiHelper and then to the superclass, and returns
		// false only when neither handles it.
		boolean handled = false;
		switch (item.getItemId()) {

		// General application
		case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
			break;

		// Download
		case R.id.download: {
			// With the cache bound, the download is requested directly; otherwise a DOWNLOAD
			// intent with AUTOPLAY false starts the cache service to do it.
			if (audioCache != null) {
				// Download without playing
				audioCache.download(getCurrentUri(), false, false);
			} else {
				// Fire an intent to the service
				Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(startServiceIntent);
			}
			handled = true;
			break;
		}
		case R.id.cancel_download: {
			if (audioCache != null) {
				// Cancel download
				audioCache.cancelDownload(getCurrentUri());
			}
			handled = true;
			break;
		}
		// Jumps to the playlist's current index, or shows a toast when there is none or there is
		// no playlist.
		case R.id.goto_current_track: {
	    	if (playlist != null) {
		    	int pos = playlist.getCurrentIndex();
		    	if (pos != -1) {
		    		this.loadTrack(pos);
		    	} else {
		    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}

			handled = true;
			break;
		}
		case R.id.rewind: {
			// Rewind needs only the playlist match. The service seeks to 0 and the playlist's
			// current item gets saved position 0, but the shown bar resets only when it is that
			// exact track.
			if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.putInt(currentItem.getUri(), 0);
						}
					}
	
				if (this.getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		}
		// Same pattern as download: a direct delete when bound, otherwise a DELETE intent that
		// starts the cache service.
		case R.id.delete: {
			if (audioCache != null) {
				audioCache.deleteCached(getCurrentUri());
			} else {
				// Fire an intent to the service
				Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(startServiceIntent);
			}
			handled = true;
			break;
		}
		case R.id.stop: {
			if (this.isCurrentTrackPlaying()) {
				// Fire the message to the service to stop playback
				Intent intentStop = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intentStop);
			}

			handled = true;
			break;
		}
		default:
			// Handle the theme command
			if (!UiHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					return false;
				}
			}
			return true;
		}
		return handled;
    }

    /**
     * Ids 11 to 19 match the entries added in onCreateContextMenu; any other id goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;

		switch (item.getItemId()) {
	    case 15:
	    	// Play uses the preferred mode read in onStart; id 14 below always forces STREAM.
	    	this.playTrack(playMode);
	    	handled = true;
	    	break;

	    case 16:
	    	if (this.isPlayingCurrentTrack()) {
	    		this.pausePlayback();
			}
	    	handled = true;
	    	break;

	    case 14:
	    	this.playTrack(PlayMode.STREAM);
	    	handled = true;
	    	break;

	    case 17: {
	    	if (this.isCurrentTrackPlaying()) {
				// Fire the message to the service to stop playback
				Intent intentStop = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
				startService(intentStop);
			}

	    	handled = true;
	    	break;
	    }
	    case 18: {
	    	if (this.isCurrentTrackPlaying()) {
				audioService.seekTo(0);

				if (audioCache != null &&
				    playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.putInt(currentItem.getUri(), 0);
				    }
				}

				if (getSeekBar() != null &&
				    isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
	    	}
	    	handled = true;
	    	break;
	    }
	    case 12: {
			if (audioCache != null) {
				// Download without playing
				audioCache.download(this.getCurrentUri(), false, false);
			} else {
				// Fire an intent to the service
				Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", this.getCurrentUri());
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(startServiceIntent);
			}
			handled = true;
			break;
	    }
	    // Download and play: a direct call with true as the last argument, or a DOWNLOAD intent
	    // with AUTOPLAY true. The cache receiver starts playback when a DOWNLOADED broadcast
	    // carries that extra.
	    case 11: {
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				// Fire an intent to the service
				Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
				startService(startServiceIntent);
			}
			handled = true;
			break;
	    }
	    case 13: {
			if (audioCache != null) {
				audioCache.cancelDownload(this.getCurrentUri());
			}
			handled = true;
			break;
	    }
	    case 19: {
			if (audioCache != null) {
				audioCache.deleteCached(this.getCurrentUri());
			} else {
				// Fire an intent to the service
				Intent startServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				startServiceIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", this.getCurrentUri());
				startService(startServiceIntent);
			}
			handled = true;
			break;
	    }
	    default:
	    	handled = super.onContextItemSelected(item);
		}

		return handled;
    }
}
