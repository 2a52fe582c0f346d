package com.mivorio.dev341420.app466740;

/**
 * A live stream server's statistics, as StreamTrackInfoTask reads them: the song playing, whether
 * the stream is up, listener counts, bitrate (kbit/s) and the stream's direct URL. empty() is the
 * one instance that stands for none; callers compare with it by identity.
 */
final class StreamInfo {

	private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0, "");

	private final String songTitle;
	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String url;

	/**
	 * status: non-zero when the stream is online. Null strings are kept as "".
	 */
	StreamInfo(String songTitle, int status, int currentListeners, int uniqueListeners, int peakListeners,
			int maxListeners, int bitrate, String url) {
		this.songTitle = songTitle != null ? songTitle : "";
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.url = url != null ? url : "";
	}

	static StreamInfo empty() {
		return EMPTY;
	}

	final String getSongTitle() {
		return songTitle;
	}

	/**
	 * Non-zero when the stream is online.
	 */
	final int getStatus() {
		return status;
	}

	final boolean isOnline() {
		return status != 0;
	}

	final int getCurrentListeners() {
		return currentListeners;
	}

	final int getUniqueListeners() {
		return uniqueListeners;
	}

	final int getPeakListeners() {
		return peakListeners;
	}

	final int getMaxListeners() {
		return maxListeners;
	}

	final int getBitrate() {
		return bitrate;
	}

	/**
	 * The stream's direct URL; "" when the server gave none.
	 */
	final String getUrl() {
		return url;
	}
}
