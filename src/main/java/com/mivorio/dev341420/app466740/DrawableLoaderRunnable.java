package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains the queue's pending requests, loads each position from a TypedArray and posts the result
 * to the queue's handler.
 */
final class DrawableLoaderRunnable implements Runnable {
	
	final DrawableQueue loader;
	
	private DrawableLoaderRunnable(DrawableQueue queue) {
		super();
		this.loader = queue;
	}

	DrawableLoaderRunnable(DrawableQueue queue, byte unused) {
		this(queue);
	}

	@Override
	public final void run() {
		// Only allow one instance of this runnable to execute at a time
		synchronized (this) {
			// Requests are taken from the front, so they are served in queued order. Requests
			// added while the loop runs are also handled.
			while (loader.requests.size() > 0) {
				LoadRequest request = (LoadRequest) loader.requests.remove(0);

				// Can only process valid requests
				if (request == null) {
					continue;
				}

				// If the cache already has a drawable, then load it and send it back to the UI thread
				if (loader.cache.contains(request.position)) {
					Drawable cached = loader.cache.getDrawable(request.position);
					// If the entry vanished between contains and getDrawable, fall through and
					// reload it from the array.
					if (cached != null) {
						loader.handler.post(new DrawableFetchRunnable(this, request));
						continue;
					}
				}

				// Retrieve the context from the weak reference
				Context context = null;
				if (loader.contextRef != null) {
					context = (Context) loader.contextRef.get();
				}

				// No use in doing anything without a context
				if (context == null) {
					// The request is dropped, not requeued, and its callback never fires.
					continue;
				}

				// Retrieve the TypedArray from the WeakReference
				TypedArray array = null;
				if (loader.arrayRef != null) {
					array = (TypedArray) loader.arrayRef.get();
				}

				// Load the TypedArray if it isn't available
				if (array == null) {
					// Load the TypedArray
					loader.loadTypedArray(context.getResources());

					// If we have an array, then get it from the weak reference
					if (loader.arrayRef != null) {
						array = (TypedArray) loader.arrayRef.get();
					}
				}
				
				// If the array is still null, then nothing else to do
				if (array == null) {
					// Dropped the same way when the array cannot be loaded.
					continue;
				}

				// Load the drawable and deliver it back to the UI thread
				if (request != null && request.position >= 0 && request.position < 16777215) {
					if (request.position < array.length()) {
						try {
							Drawable drawable = array.getDrawable(request.position);
							if (drawable != null) {
								// Cached before delivery so a later request for this position hits
								// the cache. A NotFoundException drops the request.
								loader.cache.putDrawable(request.position, drawable);
								loader.handler.post(new DrawableDeliverRunnable(this, request, drawable));
							}
						} catch (Resources.NotFoundException e) {
							// No use in failing out
						}
					}
				}
			}
		}
	}
}
