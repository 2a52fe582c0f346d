/*
 * Sets the episode status from the playback service when it is playing or paused. Otherwise it
 * uses the cache service's state for the current URI. Menu items are then refreshed.
 */
package com.mivorio.dev341420.app466740;

final class StatusClearer implements Runnable
{
	StatusClearer(Podcast12038_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying())
			{
				receiver.episode.updateStatus(CacheStatus.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.updateStatus(CacheStatus.PAUSED);
			}
			else if (receiver.episode.cacheService != null)
			{
				receiver.episode.updateStatus(receiver.episode.cacheService.getItemState(receiver.episode.getCurrentUri()));
			}
		}
		else if (receiver.episode.cacheService != null)
		{
			receiver.episode.updateStatus(receiver.episode.cacheService.getItemState(receiver.episode.getCurrentUri()));
		}

		receiver.episode.updateMenuItems();
	}

	final Podcast12038_Episode$AudioCacheServiceReceiver receiver;
}
