/*
 * One queued drawable load: position is both the typed-array index and the cache key.
 */
package com.mivorio.dev341420.app466740;

final class LoadRequest {

	public int position;
	public DrawableCallback callback;
	final DrawableQueue queue;

	private LoadRequest(DrawableQueue queue) {
		this.queue = queue;
	}

	LoadRequest(DrawableQueue queue, byte unused) {
		this(queue);
	}

}
