/*
 * Stores drawables in a Picasso LruCache as bitmaps keyed by the decimal string of an int key. Any
 * drawable is turned into a bitmap on insert and wrapped back into a BitmapDrawable on read. The
 * context is held weakly, so reads return null once it has been collected.
 */
package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class DrawableCache implements DrawableStore {

	private final LruCache cache;
	private WeakReference contextRef = null;

	public DrawableCache(Context context) {
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(int key) {
		Bitmap bitmap = cache.get(Integer.toString(key));

		// Bitmap drawable need Resources
		Resources resources = null;
		if (contextRef != null) {
			Context context = (Context) contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}

		// A cached bitmap is still reported as missing when no Resources are available.
		return (bitmap != null && resources != null) ? new BitmapDrawable(resources, bitmap) : null;
	}

	@Override
	public final void putDrawable(int key, Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
			// rejecting the size, so, for example, a plain colour fill becomes a 1x1 bitmap.
			int width = drawable.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}

			int height = drawable.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		if (bitmap != null) {
			cache.set(Integer.toString(key), bitmap);
		}
	}

	@Override
	public final boolean contains(int key) {
		// Checks only the bitmap, not the context, so this can be true while getDrawable returns
		// null.
		return cache.get(Integer.toString(key)) != null;
	}
}
