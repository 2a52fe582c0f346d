/*
 * Posted when the cache already held the drawable. It reads the cache again when it runs, so a
 * bitmap evicted or a context collected in between means the callback is never called.
 */
package com.mivorio.dev341420.app466740;

import android.graphics.drawable.Drawable;

final class DrawableFetchRunnable implements Runnable {
	
	final DrawableLoaderRunnable loaderRunnable;
	final LoadRequest request;
	
	DrawableFetchRunnable(DrawableLoaderRunnable loaderRunnable, LoadRequest request) {
		super();
		
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if (request.callback != null) {
			Drawable drawable = loaderRunnable.loader.cache.getDrawable(request.position);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
