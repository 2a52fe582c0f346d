package com.mivorio.dev341420.app466740;

import java.util.Locale;

/**
 * Kind of a track entry, as named in the PodcastNNNNN_track_types arrays:
 * URI an audio file at a http(s) URL, STREAM a live stream URL, ASSET a file under the app's
 * assets in the playlist's folder, FILE an absolute path on the device, FEED a podcast feed URL
 * that expands into one URI track per episode.
 */
enum SourceType {
	URI,
	STREAM,
	ASSET,
	FILE,
	FEED;

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isExpandable() {
		return this == FEED;
	}

	/**
	 * Parses a track type name, ignoring case. Null, empty or unknown names give URI.
	 */
	static SourceType parse(String name) {
		if (name != null) {
			try {
				return valueOf(name.trim().toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				// Unknown type name
			}
		}
		return URI;
	}
}
