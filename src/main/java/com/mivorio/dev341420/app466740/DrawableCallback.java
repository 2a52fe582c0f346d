package com.mivorio.dev341420.app466740;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable loaded by a DrawableQueue, on the queue handler's thread.
 */
interface DrawableCallback {

	void onDrawableLoaded(Drawable drawable);

}
