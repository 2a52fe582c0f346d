/*
 * Holds per-uri cache records (playback status, last position, local file name, downloaded flag)
 * and moves them whole between processes and disk. Two encodings carry the same five fields in the
 * same order: writeToParcel and the Parcel constructor for intents, and writeTo and readFrom,
 * which add a leading version, for the cache file. Every write goes through entry(), so a new key
 * starts from the default record. The two putItem methods notify the listener after releasing the
 * lock.
 */
package com.mivorio.dev341420.app466740;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map: one CacheItem per item uri. It travels whole as a Parcelable extra to
 * AudioCacheSaver and back from AudioCacheLoader; the listener stays behind. The methods are
 * synchronized because cache-check tasks call them off the main thread.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	/**
	 * Stands for "no cache"; AudioCacheService compares against it by identity.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/**
	 * The cache directory, under the app's own folder on external storage.
	 */
	static final String CACHE_FOLDER = "/Android/data/com.mivorio.dev341420.app466740/files/audio_cache";

	/**
	 * Version of the format written by writeTo().
	 */
	private static final int FILE_VERSION = 1;

	/**
	 * A LinkedHashMap keeps first-insertion order, so both encodings write entries in the order
	 * they were first added; putting an existing key again keeps its place.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<>();
	/**
	 * Not written by either encoding, so a map rebuilt from a parcel or a file starts with no
	 * listener.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads back exactly what writeToParcel writes; a status name this build does not know becomes
	 * NONE.
	 */
	AudioCacheMap(Parcel in, byte unused) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			String key = in.readString();
			CacheStatus status = parseStatus(in.readString());
			int position = in.readInt();
			String fileName = in.readString();
			boolean cached = in.readInt() != 0;
			items.put(key, new CacheItem(status, position, fileName, cached));
		}
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.status.name());
			out.writeInt(item.position);
			out.writeString(item.fileName);
			out.writeInt(item.cached ? 1 : 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every entry for AudioCacheSaver.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The version comes first; readFrom throws on any other value, and AudioCacheLoader then
		// broadcasts ERROR instead of loading.
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.status.name());
			out.writeInt(item.position);
			out.writeUTF(item.fileName);
			out.writeBoolean(item.cached);
		}
	}

	/**
	 * Reads what writeTo() wrote, for AudioCacheLoader.
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		if (in.readInt() != FILE_VERSION) throw new IOException("Unknown cache file version");
		AudioCacheMap map = new AudioCacheMap();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			String key = in.readUTF();
			CacheStatus status = parseStatus(in.readUTF());
			int position = in.readInt();
			String fileName = in.readUTF();
			boolean cached = in.readBoolean();
			map.items.put(key, new CacheItem(status, position, fileName, cached));
		}
		return map;
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null; catching RuntimeException turns both into NONE.
	 */
	private static CacheStatus parseStatus(String name) {
		try {
			return CacheStatus.valueOf(name);
		} catch (RuntimeException e) {
			return CacheStatus.NONE;
		}
	}

	@Override
	public String getName() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_FOLDER;
	}

	@Override
	public synchronized void setListener(CacheListener cacheListener) {
		listener = cacheListener;
	}

	@Override
	public synchronized boolean hasKey(String url) {
		return url != null && items.containsKey(url);
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		// A missing or null key yields CacheItem.empty() instead of null, so the getters below can
		// read fields directly.
		CacheItem item = url != null ? items.get(url) : null;
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized CacheStatus getItemState(String url) {
		return getItem(url).status;
	}

	@Override
	public synchronized boolean isReady(String url) {
		return getItem(url).cached;
	}

	@Override
	public synchronized void putInt(String key, int selection) {
		if (key == null) return;
		// Starts from the key's stored record, or the default one from entry(), and changes only
		// the position.
		items.put(key, entry(key).withPosition(selection));
	}

	@Override
	public synchronized int getInt(String key) {
		return getItem(key).position;
	}

	@Override
	public void putItem(String source, CacheStatus status) {
		CacheListener l;
		// The listener is copied under the lock and called outside it, so a listener that calls
		// back into this map does not run while holding its monitor.
		synchronized (this) {
			if (source == null) return;
			items.put(source, entry(source).withStatus(status));
			l = listener;
		}
		if (l != null) l.onItemChanged(source, status);
	}

	@Override
	public void putItem(String source, int delta, CacheStatus status) {
		CacheListener l;
		synchronized (this) {
			if (source == null) return;
			items.put(source, entry(source).withStatus(status).withPosition(delta));
			l = listener;
		}
		if (l != null) l.onItemChanged(source, status);
	}

	@Override
	public synchronized void putString(String key, String value) {
		if (key == null) return;
		items.put(key, entry(key).withFileName(value));
	}

	@Override
	public synchronized String getString(String key) {
		return getItem(key).fileName;
	}

	@Override
	public synchronized void putBoolean(String key, boolean value) {
		if (key == null) return;
		items.put(key, entry(key).withCached(value));
	}

	@Override
	public synchronized String getPath(String url) {
		if (url == null || url.length() == 0) return "";
		String fileName = getString(url);
		// With no stored file name, the derived name is used, e.g. "<external
		// dir>/Android/data/…/audio_cache/<hash>_ep_1.mp3".
		if (fileName.length() == 0) fileName = getUri(url);
		return getName() + "/" + fileName;
	}

	/**
	 * A local file name for the url: its last path segment made safe for the file system (the
	 * extension kept), after a hash of the whole url so that equal names from different urls
	 * stay apart.
	 */
	@Override
	public String getUri(String url) {
		if (url == null || url.length() == 0) return "";
		String name = url;
		int end = name.length();
		int query = name.indexOf('?');
		if (query >= 0) end = query;
		int fragment = name.indexOf('#');
		// The fragment cuts the name only when it comes before the query; otherwise the query
		// position already ends it.
		if (fragment >= 0 && fragment < end) end = fragment;
		name = name.substring(0, end);
		name = name.substring(name.lastIndexOf('/') + 1);
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		// Trimming from the front keeps the last 64 characters, so the extension survives.
		if (name.length() > 64) name = name.substring(name.length() - 64);
		// %08x prints the int as 8 hex digits, negative hashes included; a url ending in '/'
		// leaves an empty name, so the result is the hash alone.
		String hash = String.format("%08x", url.hashCode());
		return name.length() > 0 ? hash + "_" + name : hash;
	}

	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		// The default record has status NONE, position -1, no file name and not downloaded.
		return item != null ? item : new CacheItem(CacheStatus.NONE, -1, "", false);
	}
}
