package com.mivorio.dev341420.app466740;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The rows of a podcast list screen: each episode's title, its date and duration, its download
 * state (with a progress bar while it downloads), and the play state of the current track. Each
 * screen gives its own row layout; all of them have the same view ids.
 */
final class PlaylistAdapter extends BaseAdapter {

	private static final String SEPARATOR = " · ";

	private final Context context;
	private final LayoutInflater inflater;
	private final int layoutId;
	private Playlist playlist;
	/** Null while the cache service is not bound; the rows then show no download state. */
	private CacheStore cacheStore;

	PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.layoutId = layoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(layoutId, parent, false);
		}
		AudioItem item = playlist.getItem(position);

		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(item.getTitle());

		TextView subtitle = (TextView) row.findViewById(R.id.row_subtitle);
		String details = getDetails(item);
		subtitle.setText(details);
		subtitle.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);

		CacheStatus status = CacheStatus.NONE;
		if (cacheStore != null && item.isRemote()) {
			status = cacheStore.getItemState(item.getUri());
		}
		TextView statusText = (TextView) row.findViewById(R.id.row_status);
		if (status == CacheStatus.NONE) {
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setText(status.getLabel(context));
			statusText.setVisibility(View.VISIBLE);
		}

		// The cache store holds no byte counts, so the bar only shows that a download is running.
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.row_progress);
		progress.setIndeterminate(true);
		progress.setVisibility(status == CacheStatus.DOWNLOADING ? View.VISIBLE : View.GONE);

		ImageView stateIcon = (ImageView) row.findViewById(R.id.row_state_icon);
		int iconId = 0;
		if (playlist.isCurrentIndex(position)) {
			PlaybackState state = playlist.getPlaybackState();
			if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
				iconId = android.R.drawable.ic_media_play;
			} else if (state == PlaybackState.Paused) {
				iconId = android.R.drawable.ic_media_pause;
			}
		}
		if (iconId != 0) {
			stateIcon.setImageResource(iconId);
			stateIcon.setVisibility(View.VISIBLE);
		} else {
			stateIcon.setImageDrawable(null);
			stateIcon.setVisibility(View.INVISIBLE);
		}
		return row;
	}

	/** The episode's date (as the feed gave it when it does not parse) and its duration. */
	private String getDetails(AudioItem item) {
		StringBuilder details = new StringBuilder();
		String rawDate = item.getDate();
		if (rawDate != null && rawDate.length() > 0) {
			Date date = DateParser.parse(rawDate);
			details.append(date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : rawDate);
		}
		if (item.getDuration() > 0) {
			if (details.length() > 0) {
				details.append(SEPARATOR);
			}
			details.append(TimeFormatter.formatSeconds(item.getDuration()));
		}
		return details.toString();
	}
}
