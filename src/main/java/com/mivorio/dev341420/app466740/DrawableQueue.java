package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the drawables of a TypedArray resource by position on a worker thread, keeps them in a
 * DrawableCache and delivers them to each request's callback on the main thread.
 */
final class DrawableQueue {

	final List requests = Collections.synchronizedList(new ArrayList());
	final DrawableStore cache;
	final Handler handler = new Handler(Looper.getMainLooper());
	final WeakReference contextRef;
	WeakReference arrayRef = null;

	private final int arrayResId;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final DrawableLoaderRunnable loaderRunnable = new DrawableLoaderRunnable(this, (byte) 0);

	DrawableQueue(Context context, int arrayResId) {
		this.cache = new DrawableCache(context);
		this.contextRef = new WeakReference(context);
		this.arrayResId = arrayResId;
	}

	/** Queues the drawable at position for delivery to callback. */
	final void load(int position, DrawableCallback callback) {
		LoadRequest request = new LoadRequest(this, (byte) 0);
		request.position = position;
		request.callback = callback;
		requests.add(request);
		executor.execute(loaderRunnable);
	}

	/** Called from the loader thread when the array is not held (or was collected). */
	final void loadTypedArray(Resources resources) {
		arrayRef = new WeakReference(resources.obtainTypedArray(arrayResId));
	}
}
