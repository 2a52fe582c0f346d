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

		Podcast12039.refreshState();

		if (podcast.playlist != null)
		{
			if (podcast.audioService != null)
			{
				Playlist incomingPlaylist = podcast.audioService.getPlaylist();

				// An empty service takes this playlist, starts it and applies the saved repeat
				// mode.
				if (incomingPlaylist == null || incomingPlaylist.size() == 0)
				{
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.play();
					podcast.audioService.setRepeatMode(Podcast12039.getRepeatModeValue());
				}
				else if (podcast.playlist.matches(incomingPlaylist))
				{
					podcast.playlist = incomingPlaylist;
					podcast.audioService.play();
					podcast.audioService.setRepeatMode(Podcast12039.getRepeatModeValue());

					int selectedIndex = Podcast12039.getRepeatModeValue();
					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

					if (adapter != null)
					{
						adapter.setPlaylist(incomingPlaylist);
					}
				}

				int selectedIndex = Podcast12039.getRepeatModeValue();

				Podcast12039.refreshUi(podcast);

				// When needsSync is set, the ticker is started before playback is synced.
				if (podcast.needsSync)
				{
					Podcast12039.startTicker(podcast);
					Podcast12039.syncPlayback(podcast);
				}
			}
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is cleared here; audioService keeps its last reference.
		podcast.serviceBound = false;
	}

	final Podcast12039 podcast;
}
