/*
 * Notified with a URL and its new CacheStatus whenever a cached item changes.
 */
package com.mivorio.dev341420.app466740;

public interface CacheListener {
	void onItemChanged(String url, CacheStatus status);
}
