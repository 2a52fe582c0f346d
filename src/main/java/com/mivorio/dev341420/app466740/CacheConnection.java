/*
 * On connecting, stores the cache service on the episode screen and loads the screen's cache file.
 * It then refreshes cache status, progress and menu items for the current track. Disconnect clears
 * both the bound flag and the service reference.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection
{
	CacheConnection(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheBound = true;

		if (episode.cacheService != null)
		{
			episode.cacheService.requestLoad("Podcast12038_cache.dat");

			if (episode.playlist != null)
			{
				final AudioItem item = episode.playlist.getItem(episode.currentTrack);

				if (item != null)
				{
					episode.updateCacheStatus(item.getUri());

					if (episode.audioService != null)
					{
						boolean isSamePlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());

						// Progress is read from the cache only when the player is not on this same
						// playlist and track, for example when the service is at index 2 and
						// currentTrack is 3.
						if (!isSamePlaylist || episode.audioService.getCurrentIndex() != episode.currentTrack)
						{
							episode.updateCacheProgress(item.getUri());
						}
					}
					else
					{
						episode.updateCacheProgress(item.getUri());
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		episode.cacheBound = false;
		episode.cacheService = null;
	}

	final Podcast12038_Episode episode;
}
