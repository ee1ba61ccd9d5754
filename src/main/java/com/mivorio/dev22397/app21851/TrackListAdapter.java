/*
 * Binds a Playlist's items to RecyclerView rows inflated from a layout the caller chooses, and
 * fills only the four text views that layout actually contains. setPlaylist and setCacheSource
 * swap the data and then redraw every row. While the playlist is null, getItemCount gives 0 and
 * getItem gives null. Each view holder registers itself as its row's click and context-menu
 * listener. At event time it reads the adapter position, so an index still matches the data after
 * rows move.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * One row per playlist item for the podcast list screens: title, date, duration and cache state,
 * with the playlist's current track in bold. A tap goes to the TrackClickListener and a long press
 * lets the ContextMenuListener fill the row's context menu, both with the row index.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {

	public interface TrackClickListener {
		void onTrackClick(int index);
	}

	public interface ContextMenuListener {
		void onCreateTrackContextMenu(ContextMenu menu, int index);
	}

	private final Context context;
	private final TrackClickListener clickListener;
	private final ContextMenuListener menuListener;
	/**
	 * Layout resource inflated for every row; any of the four view ids may be missing from it,
	 * which is why binding checks each view for null.
	 */
	private final int rowLayout;
	/**
	 * May be null; the list then has no rows until setPlaylist supplies one.
	 */
	private Playlist playlist;
	/**
	 * May be null; every row's status then counts as NONE and stays blank.
	 */
	private CacheSource cacheSource;

	public TrackListAdapter(Context context, TrackClickListener clickListener, ContextMenuListener menuListener,
			Playlist playlist, CacheSource cacheSource, int rowLayout) {
		this.context = context;
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.cacheSource = cacheSource;
		this.rowLayout = rowLayout;
	}

	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// The new playlist may differ in size and order and no finer change is known, so every row
		// is rebound.
		notifyDataSetChanged();
	}

	public void setCacheSource(CacheSource cacheSource) {
		this.cacheSource = cacheSource;
		// Any row's status text may change with a new cache source, so all rows rebind.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; passing parent still
		// gives the row layout params from it.
		return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(TrackViewHolder holder, int position) {
		final AudioItem item = playlist.getItem(position);
		// A null item leaves the recycled row showing whatever it was last bound to.
		if (item == null) {
			return;
		}
		if (holder.title != null) {
			holder.title.setText(item.title);
			// The typeface is set in both cases because rows are recycled; with current index 3,
			// row 3 is bold and a recycled row that was bold turns normal again.
			holder.title.setTypeface(null, position == playlist.getCurrentIndex() ? Typeface.BOLD : Typeface.NORMAL);
		}
		if (holder.date != null) {
			String displayDate = "";
			// A null or empty date shows "", a date DateParser can't read shows the raw string,
			// and any other date shows relative to now at minute resolution with abbreviated
			// months.
			if (item.date != null && item.date.length() > 0) {
				final Date date = DateParser.parse(item.date);
				displayDate = date == null ? item.date : DateUtils.getRelativeTimeSpanString(date.getTime(),
						System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			}
			holder.date.setText(displayDate);
		}
		if (holder.duration != null) {
			// A duration of 0 or less shows blank rather than a formatted time.
			holder.duration.setText(item.duration > 0 ? TimeFormatter.formatDuration(item.duration) : "");
		}
		if (holder.status != null) {
			// A missing cache source is treated as NONE.
			final CacheItem.CacheState state = cacheSource != null ? cacheSource.getState(item.uri) : CacheItem.CacheState.NONE;
			// NONE, STOPPED and READY have nothing to tell, as on the episode screen.
			if (state == null || state == CacheItem.CacheState.NONE || state == CacheItem.CacheState.STOPPED
					|| state == CacheItem.CacheState.READY) {
				// Blank is set explicitly so a recycled row drops a label from its earlier item.
				holder.status.setText("");
			} else {
				holder.status.setText(state.getLabel(context));
			}
		}
	}

	/**
	 * Inner rather than static so it can reach the adapter's listeners.
	 */
	public class TrackViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView date;
		final TextView duration;
		final TextView status;

		TrackViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.title_text);
			date = (TextView) row.findViewById(R.id.date_text);
			duration = (TextView) row.findViewById(R.id.time_total);
			status = (TextView) row.findViewById(R.id.status_text);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View v) {
			// NO_POSITION comes while the row is being removed or the data changed and no layout
			// has run since; the click is dropped then.
			final int position = getAdapterPosition();
			if (clickListener != null && position != RecyclerView.NO_POSITION) {
				clickListener.onTrackClick(position);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Same guard as a click: with no valid position the listener is not asked, so the menu
			// stays as the system built it.
			final int position = getAdapterPosition();
			if (menuListener != null && position != RecyclerView.NO_POSITION) {
				menuListener.onCreateTrackContextMenu(menu, position);
			}
		}
	}
}
