/*
 * Turns broadcasts from the audio cache service into updates on the Podcast12039 screen it was
 * built with. A status change redraws the list. A finished or already-cached download whose intent
 * carries AUTOPLAY starts that track through AudioService, at its index in the activity's
 * playlist. A deletion shows a toast when the file belongs to that playlist. A LOADED broadcast
 * for the activity's own cache file starts the background cache load, and an error toasts its
 * message. CANCELLED is matched but changes nothing. The activity registers the receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev341420.app466740;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Activity whose playlist, services and list adapter the branches read; the receiver keeps
		 * no state of its own.
		 */
		final Podcast12039 activity;
		
		public AudioCacheServiceReceiver(Podcast12039 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) 
			{
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} 
			else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String originalUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				// A missing or empty FROM_URI ends handling. So does a uri that is not in the
				// current playlist, and a null playlist, because index then stays -1.
				if (originalUri != null && originalUri.length() > 0)
				{
					int index = -1;
					if (activity.playlist != null)
						index = activity.playlist.indexOfUri(originalUri);
					
					if (index != -1)
					{
						boolean play = 
							intent.getBooleanExtra(
									"com.mivorio.dev341420.app466740.extra.AUTOPLAY",
									false);
						// AUTOPLAY defaults to false, so a plain download that completes is not
						// acted on here.
						if (play)
						{
							// A bound service is given this playlist first, so that the PLAY
							// intent's TRACK_INDEX refers to this list. When no service is bound,
							// the PLAY intent is still sent and bindAudioService connects
							// afterwards.
							if (activity.audioService != null)
							{
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.refreshPlaylist();
								activity.audioService.setActive(true);
							}
							Intent startIntent = new Intent(
									"com.mivorio.dev341420.app466740.audio.action.PLAY", 
									null, 
									activity, 
									AudioService.class);
							startIntent.putExtra(
									"com.mivorio.dev341420.app466740.extra.TRACK_INDEX", 
									index);
							startIntent.putExtra(
									"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 
									2);
							activity.startService(startIntent);
							activity.bindAudioService();
						}
					}
				}
			} 
			else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) 
			{
				String originalUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (originalUri != null && originalUri.length() > 0)
				{
					int index = -1;
					if (activity.playlist != null)
						index = activity.playlist.indexOfUri(originalUri);
					if (index != -1)
					{
						Toast.makeText(
								activity, 
								R.string.downloaded_file_deleted, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName =
					intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
				// Only the file name Podcast12039_cache.dat triggers a reload; LOADED broadcasts
				// for other files are ignored.
				if (fileName != null && fileName.equals("Podcast12039_cache.dat"))
				{
					activity.startCacheLoad();
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage =
					intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
				// Null or empty messages are dropped rather than shown as a blank toast.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					Toast.makeText(
							activity, 
							errorMessage, 
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
