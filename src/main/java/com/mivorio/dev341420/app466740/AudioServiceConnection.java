/*
 * Connects the Podcast12039 screen to the playback service and reconciles their playlists. An
 * empty service adopts the screen's playlist. A service already holding the same playlist has its
 * instance taken over by the screen and its adapter. Both cases pass on the cache-bound flag.
 * Disconnect clears only serviceBound and leaves audioService set.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	AudioServiceConnection(Podcast12039 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		podcast.serviceBound = true;

		if (podcast.playlist != null)
		{
			if (podcast.audioService != null)
			{
				Playlist incomingPlaylist = podcast.audioService.getPlaylist();

				// An empty service takes this playlist and the caching flag.
				if (incomingPlaylist == null || incomingPlaylist.size() == 0)
				{
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
					podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
				}
				else if (podcast.playlist.isSamePlaylist(incomingPlaylist))
				{
					// Taking the service's instance keeps the screen, the adapter and the service
					// on one shared playlist object.
					podcast.playlist = incomingPlaylist;
					podcast.audioService.refreshPlaylist();
					podcast.audioService.setCachingEnabled(podcast.cacheServiceBound);
					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

					if (adapter != null)
					{
						adapter.setPlaylist(incomingPlaylist);
					}
				}

				// This also runs when the service keeps a different playlist, which is left as it
				// is.
				podcast.startCacheLoad();

				// When needsSync is set, track 0 starts and the request is cleared.
				if (podcast.needsSync)
				{
					podcast.playTrack(0);
					podcast.needsSync = false;
				}
			}
		}

		// The menu is invalidated in every case, including when the screen has no playlist.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}

	final Podcast12039 podcast;
}
