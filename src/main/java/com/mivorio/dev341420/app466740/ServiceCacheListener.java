/*
 * Forwards each cache item change to the service: the change is broadcast first, then passed to
 * the service's cacheListener if one is set.
 */
package com.mivorio.dev341420.app466740;

final class ServiceCacheListener implements CacheListener {
	
	final AudioCacheService service;
	
	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onItemChanged(String url, CacheStatus status) {
		service.broadcastStatusChange(url, status);
		if (service.cacheListener != null) {
			service.cacheListener.onItemChanged(url, status);
		}
	}
	
}
