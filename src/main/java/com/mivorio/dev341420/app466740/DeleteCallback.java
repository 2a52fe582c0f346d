package com.mivorio.dev341420.app466740;

/**
 * Finishes a file delete for one cache key and its path.
 */
final class DeleteCallback implements ResultCallback {
	
	final AudioCacheService service;
	final String key;
	final String path;
	
	DeleteCallback(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}
	
	@Override
	public final void onResult(boolean result) {
		// On success the store is updated before the deletion broadcast: the flag is cleared and
		// the item goes back to READY.
		if (result) {
			// Toggle the boolean value
			service.cache.putBoolean(key, false);

			// Mark the item as ready
			service.cache.putItem(key, CacheStatus.READY);

			// On success, send a broadcast
			service.broadcastDeleted(key, path);
		} else {
			// On failure the stored state is left unchanged; only an error naming the path is
			// broadcast.
			service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, path));
		}
	}
	
}
