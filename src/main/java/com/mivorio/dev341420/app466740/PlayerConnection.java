package com.mivorio.dev341420.app466740;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the player and reconciles the two playlists.
 */
final class PlayerConnection implements ServiceConnection
{
	PlayerConnection(Podcast12038_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		episode.audioService = (AudioService)((ServiceBinder)service).getService();

		if (episode.audioService != null)
		{
			episode.playerBound = true;

			episode.updateProgressUi();

			if (episode.playlist != null)
			{
				Playlist playlist = episode.audioService.getPlaylist();

				// A service with no playlist, or an empty one, gets this screen's list.
				if (playlist == null || playlist.size() == 0)
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				}
				else if (episode.playlist.isSamePlaylist(playlist))
				{
					episode.playlist = playlist;
				}
				else if (playlist.getPlaybackState() != PlaybackState.Preparing &&
					playlist.getPlaybackState() != PlaybackState.Playing &&
					playlist.getPlaybackState() != PlaybackState.Paused)
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				}

				episode.invalidateOptionsMenu();

				// startProgressTicker runs only when the service is paused on this screen's track and
				// item.
				if (episode.audioService != null &&
					episode.playlist.getCurrentIndex() == episode.currentTrack &&
					episode.audioService.state == PlaybackState.Paused)
				{
					AudioItem item = episode.playlist.getCurrentItem();

					if (item != null && item.isSameItem(episode.audioService.getCurrentItem()))
					{
						episode.startProgressTicker();
					}
				}
			}
			else
			{
				Playlist playlist = episode.audioService.getPlaylist();

				// With no playlist of its own, the screen takes the service's list only at
				// player type 2 and when this class or package made it.
				if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2)
				{
					String className2 = episode.getClass().getName();

					if (className2.equals(playlist.getActivityClassName()) || className2.contains(playlist.getActivityTag()))
					{
						episode.playlist = playlist;

						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// The reference is dropped so nothing calls into a service that is gone.
		episode.playerBound = false;
		episode.audioService = null;
	}

	final Podcast12038_Episode episode;
}
