/*
 * Tracks the binding to the audio cache service. On connect it stores the service instance taken
 * from the binder and sets cacheBound; on disconnect it clears both, so AudioService should check
 * cacheBound before using cacheService.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
	
	final AudioService service;
	
	AudioCacheConnection(AudioService service) {
		this.service = service;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Bound to the cache service, cast the IBinder and get the service instance
		ServiceBinder binder = (ServiceBinder) service;
		this.service.cacheService = (AudioCacheService) binder.getService();
		this.service.cacheBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		this.service.cacheBound = false;
		this.service.cacheService = null;
	}
}
