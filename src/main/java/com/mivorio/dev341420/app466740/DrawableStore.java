package com.mivorio.dev341420.app466740;

import android.graphics.drawable.Drawable;

/**
 * Drawables kept by an int key (the position in a TypedArray).
 */
interface DrawableStore {

	Drawable getDrawable(int key);

	void putDrawable(int key, Drawable drawable);

	boolean contains(int key);

}
