/*
 * Attaches the episode screen to the player service once it is bound, then reconciles the
 * playlists: the screen either hands its playlist to the player or adopts the player's. Without a
 * screen playlist, the screen may take over the player's playlist and show its current track.
 * Disconnecting clears the bound flag and the service reference.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036EpisodeServiceConnection implements android.content.ServiceConnection {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeServiceConnection(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder iBinder) {
		episode.audioService = ((AudioService)((ServiceBinder)iBinder).getService());
		// The bound flag and bindPlayback are set up only when the binder yields a service.
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.bindPlayback();
			if (episode.playlist != null) {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Another playlist replaces the service playlist only when it is not preparing,
					// playing or paused. With the same playlist, the screen adopts the service's
					// instance.
					if (!episode.playlist.isSamePlaylist(servicePlaylist)) {
						if (servicePlaylist.getPlaybackState() != PlaybackState.Preparing && servicePlaylist.getPlaybackState() != PlaybackState.Playing && servicePlaylist.getPlaybackState() != PlaybackState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refreshPlaylist();
						}
					} else episode.playlist = servicePlaylist;
				} else {
					// A missing or empty service playlist is always replaced by the screen's
					// playlist.
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				}
				episode.invalidateOptionsMenu();
				if (episode.audioService != null) {
					// The time starts blinking only when the service is paused on this exact track.
					if (episode.playlist.getCurrentIndex() == episode.trackIndex) {
						PlaybackState state = episode.audioService.state;
						if (state == PlaybackState.Paused) {
							AudioItem currentItem = episode.playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) episode.pauseProgressAnimation();
						}
					}
				}
			} else {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				// Adoption needs a nonempty playlist in mode 2 that names this screen, either by
				// its full class name or by an activity tag contained in that class name.
				if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
					String className = episode.getClass().getName();
					if (className.equals(servicePlaylist.getActivityClassName()) || className.contains(servicePlaylist.getActivityTag())) {
						episode.playlist = servicePlaylist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(android.content.ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
