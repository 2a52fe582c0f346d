/*
 * Contract for a named cache that tracks an item, status, path and URI per URL. It also holds int,
 * string and boolean values under string keys and reports item changes to a CacheListener.
 */
package com.mivorio.dev341420.app466740;

public interface CacheStore {

	String getName();

	void setListener(CacheListener cacheListener);
	
	boolean hasKey(String url);
	CacheItem getItem(String url);
	CacheStatus getItemState(String url);

	boolean isReady(String url);
	
	void putInt(String key, int selection);
	int getInt(String key);

	void putItem(String source, CacheStatus status);
	void putItem(String source, int delta, CacheStatus status);
	void putString(String key, String value);
	String getString(String key);
	
	void putBoolean(String key, boolean value);
	
	String getPath(String url);

	String getUri(String url);

}
