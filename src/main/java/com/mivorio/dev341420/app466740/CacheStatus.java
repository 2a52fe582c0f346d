package com.mivorio.dev341420.app466740;

import android.content.Context;

/**
 * Status of one cache entry. STATUS_CHANGE broadcasts carry name() and receivers call valueOf(),
 * so the constant names must stay as they are. NONE stands for a key the cache does not know.
 */
public enum CacheStatus {
	NONE(R.string.cache_status_none),
	READY(R.string.cache_status_ready),
	QUEUED(R.string.cache_status_queued),
	DOWNLOADING(R.string.cache_status_downloading),
	DOWNLOADED(R.string.cache_status_downloaded),
	CANCELLED(R.string.cache_status_cancelled),
	ERROR(R.string.cache_status_error),
	STREAMING(R.string.cache_status_streaming),
	PLAYING(R.string.cache_status_playing),
	PAUSED(R.string.cache_status_paused),
	STOPPED(R.string.cache_status_stopped);

	private final int labelId;

	CacheStatus(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * The text shown for this status on the status line.
	 */
	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
