package com.mivorio.dev341420.app466740;

/**
 * One cache entry, keyed by the item's uri in AudioCacheMap: its status, resume position (ms, -1
 * when unknown), local file name and whether the file is downloaded. Entries are never changed in
 * place; the map replaces them, so an entry read on another thread stays consistent.
 */
public final class CacheItem {

	private static final CacheItem EMPTY = new CacheItem(CacheStatus.NONE, -1, "", false);

	final CacheStatus status;
	final int position;
	final String fileName;
	final boolean cached;

	CacheItem(CacheStatus status, int position, String fileName, boolean cached) {
		this.status = status != null ? status : CacheStatus.NONE;
		this.position = position;
		this.fileName = fileName != null ? fileName : "";
		this.cached = cached;
	}

	/**
	 * The entry for a key the cache does not hold: NONE, not cached.
	 */
	static CacheItem empty() {
		return EMPTY;
	}

	public CacheStatus getStatus() {
		return status;
	}

	/**
	 * True once the file has been downloaded and flagged as cached.
	 */
	public boolean isCached() {
		return cached;
	}

	CacheItem withStatus(CacheStatus newStatus) {
		return new CacheItem(newStatus, position, fileName, cached);
	}

	CacheItem withPosition(int newPosition) {
		return new CacheItem(status, newPosition, fileName, cached);
	}

	CacheItem withFileName(String newFileName) {
		return new CacheItem(status, position, newFileName, cached);
	}

	CacheItem withCached(boolean newCached) {
		return new CacheItem(status, position, fileName, newCached);
	}
}
