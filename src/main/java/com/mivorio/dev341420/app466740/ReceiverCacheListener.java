package com.mivorio.dev341420.app466740;

/**
 * Does the same forwarding as ServiceCacheListener, but reaches the service through the loader
 * receiver.
 */
final class ReceiverCacheListener implements CacheListener {
	
	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onItemChanged(String url, CacheStatus status) {
		// Broadcast the change and pass it on to the listener, if one is set
		receiver.service.broadcastStatusChange(url, status);
		// The change is broadcast even when no listener is set.
		if (receiver.service.cacheListener != null) {
			receiver.service.cacheListener.onItemChanged(url, status);
		}
	}
	
}
