/*
 * Posted to the loader's handler to hand a freshly loaded drawable to the request's callback; a
 * request with no callback is skipped.
 */
package com.mivorio.dev341420.app466740;

import android.graphics.drawable.Drawable;

final class DrawableDeliverRunnable implements Runnable {
	
	final DrawableLoaderRunnable loaderRunnable;
	final LoadRequest request;
	final Drawable drawable;
	
	DrawableDeliverRunnable(DrawableLoaderRunnable loaderRunnable, LoadRequest request, Drawable drawable) {
		super();
		
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
