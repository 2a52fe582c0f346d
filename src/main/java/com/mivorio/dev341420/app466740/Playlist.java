package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, play modes and the podcast's details.
 * PlaylistBuilder makes it. Two playlists are the same playlist when their ids are equal; the id
 * is also the folder of the playlist's assets. equals stays identity: the screens tell the
 * service's own instance from an equal one.
 */
public class Playlist {

	private final String id;
	private final String title;
	private final String description;
	private final String imageUrl;
	private final String link;
	private final String author;
	private final String category;
	private final String activityClassName;
	private final AdvanceMode advanceMode;
	private final List<AudioItem> items;

	private volatile int currentIndex = -1;
	private volatile ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private volatile RepeatMode repeatMode = RepeatMode.OFF;
	private volatile PlaybackState playbackState = PlaybackState.Stopped;
	// Play order: order[k] is the index of the k-th track to play
	private int[] order;

	Playlist(String id, String title, String description, String imageUrl, String link, String author,
			String category, String activityClassName, AdvanceMode advanceMode, List<AudioItem> items) {
		this.id = id != null ? id : "";
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.imageUrl = imageUrl != null ? imageUrl : "";
		this.link = link != null ? link : "";
		this.author = author != null ? author : "";
		this.category = category != null ? category : "";
		this.activityClassName = activityClassName != null ? activityClassName : "";
		this.advanceMode = advanceMode != null ? advanceMode : AdvanceMode.MANUAL;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		this.order = makeOrder(ShuffleMode.SEQUENTIAL);
	}

	/**
	 * True when the track arrays list an entry whose type expands into tracks (a feed) and whose
	 * file is not empty: such a playlist is built by the playlist manager, the others at once.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		int count = Math.min(types.length, files.length);
		for (int i = 0; i < count; i++) {
			if (SourceType.parse(types[i]).isExpandable() && files[i] != null && !"".equals(files[i].trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called at the start of each screen's sync with the player; there is nothing to log.
	 */
	static void logDebugInfo() {
	}

	final String getId() {
		return id;
	}

	/**
	 * The folder under assets/ that holds the playlist's asset tracks: the id.
	 */
	final String getFolder() {
		return id;
	}

	final String getTitle() {
		return title;
	}

	final String getDescription() {
		return description;
	}

	final String getImageUrl() {
		return imageUrl;
	}

	final String getLink() {
		return link;
	}

	final String getAuthor() {
		return author;
	}

	final String getCategory() {
		return category;
	}

	final List<AudioItem> getTracks() {
		return items;
	}

	/**
	 * Class name of the episode screen that shows this playlist's tracks.
	 */
	final String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * The simple name of that class, for a test with contains().
	 */
	final String getActivityTag() {
		int dot = activityClassName.lastIndexOf('.');
		return activityClassName.substring(dot + 1);
	}

	final AdvanceMode getAdvanceMode() {
		return advanceMode;
	}

	final int size() {
		return items.size();
	}

	final boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * The item at index, or null for an index out of range.
	 */
	final AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	final String getUriAt(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/**
	 * The current track, or -1 when there is none.
	 */
	final int getCurrentIndex() {
		return currentIndex;
	}

	final void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	final boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	final AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	final int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	final int indexOfUri(String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				if (uri.equals(items.get(i).getUri())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Same playlist: equal ids. False for null.
	 */
	final boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	final PlaybackState getPlaybackState() {
		return playbackState;
	}

	final void setPlaybackState(PlaybackState state) {
		playbackState = state != null ? state : PlaybackState.Stopped;
	}

	final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	final void setRepeatMode(RepeatMode mode) {
		repeatMode = mode != null ? mode : RepeatMode.OFF;
	}

	final ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * Switching to SHUFFLE draws a new random order of the tracks.
	 */
	final synchronized void setShuffleMode(ShuffleMode mode) {
		ShuffleMode newMode = mode != null ? mode : ShuffleMode.SEQUENTIAL;
		if (newMode != shuffleMode || newMode == ShuffleMode.SHUFFLE) {
			order = makeOrder(newMode);
		}
		shuffleMode = newMode;
	}

	private int[] makeOrder(ShuffleMode mode) {
		int[] result = new int[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = i;
		}
		if (mode == ShuffleMode.SHUFFLE) {
			Random random = new Random();
			for (int i = result.length - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = result[i];
				result[i] = result[j];
				result[j] = swap;
			}
		}
		return result;
	}

	private int orderPosition(int index) {
		for (int k = 0; k < order.length; k++) {
			if (order[k] == index) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. When the track ended (AUTOMATIC) under
	 * RepeatMode.ONE_TRACK the current track stays. Past the last track it wraps around under
	 * RepeatMode.ALL_TRACKS and otherwise returns false without moving. With no current track it
	 * moves to the first in play order.
	 */
	final synchronized boolean moveToNext(AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int position = orderPosition(currentIndex) + 1;
		if (position >= order.length) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * Moves to the previous track in play order. Before the first track it wraps around under
	 * RepeatMode.ALL_TRACKS and otherwise returns false without moving.
	 */
	final synchronized boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		int position = orderPosition(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS || !isValidIndex(currentIndex)) {
				return false;
			}
			position = order.length - 1;
		}
		currentIndex = order[position];
		return true;
	}
}
