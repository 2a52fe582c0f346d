/*
 * Runnable that makes the holder's podcast refresh its state first and then its views when run.
 */
package com.mivorio.dev341420.app466740;

final class DeferredRefreshTask implements Runnable {
	final PlaybackRefresher holder;
	
	DeferredRefreshTask(PlaybackRefresher playbackRefresher) {
		
		super();
		holder = playbackRefresher;
	}
	
	@Override
	public final void run() {
		holder.podcast.refreshState();
		holder.podcast.refreshViews();
		return;
	}
}
