package com.mivorio.dev341420.app466740;

import android.app.Service;
import android.os.Binder;

/**
 * Local (same-process) binder shared by AudioService and AudioCacheService. Clients cast the
 * result of getService() to the service they bound.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		super();
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
