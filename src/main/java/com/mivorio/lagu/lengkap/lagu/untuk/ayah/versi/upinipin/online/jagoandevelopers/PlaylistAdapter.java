/*
 * Binds each row to the playlist's item at the same index, so the list always shows the playlist's
 * current order, shuffled or built. Rows are redrawn wholesale when setPlaylist swaps the list.
 * Each row holder reports its tap and its context menu by adapter position back to the two
 * listeners the screen passed in.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in the screen's row layout, in the playlist's order, and marks the current
 * track with its playback state. A tap goes to the item listener and a long press opens the row's
 * context menu through the context-menu listener; both get the row's playlist index.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
    public interface PlaylistItemListener {
        void onItemClick(int position);
    }

    public interface PlaylistContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final PlaylistItemListener itemListener;
    private final PlaylistContextMenuListener contextMenuListener;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, PlaylistItemListener itemListener, PlaylistContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.itemListener = itemListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * notifyDataSetChanged redraws every row, because the adapter has no way to tell which rows of
     * the old and new lists differ; without it the RecyclerView keeps the old rows.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The track at a row, or null for a row the playlist doesn't hold. */
    public AudioItem getItem(int position) {
        // The isValidIndex check lets callers pass any row number, such as -1, and get null rather
        // than an exception.
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayout, parent, false));
    }

    public void onBindViewHolder(RowHolder holder, int position) {
        // Needs no range check: RecyclerView only binds positions below getItemCount, which is the
        // playlist's size.
        AudioItem item = playlist.getItem(position);
        // An empty title falls back to the uri, so a row is never blank; a null title would throw
        // here.
        holder.title.setText(item.title.length() > 0 ? item.title : item.uri);
        holder.description.setText(item.description);
        boolean current = playlist.isCurrentIndex(position);
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        // The icon shows only on the current row and only while playing or paused: Paused shows
        // the pause icon, any other non-stopped state the play icon. INVISIBLE keeps the icon's
        // space so row text doesn't shift.
        if (current && playlist.playerState != AudioService.PlaybackState.Stopped) {
            holder.state.setImageResource(playlist.playerState == AudioService.PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.INVISIBLE);
        }
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final ImageView state;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            state = (ImageView) row.findViewById(R.id.row_state);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        /**
         * getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row is no longer bound,
         * and that value is passed on as it is.
         */
        public void onClick(View view) {
            itemListener.onItemClick(getAdapterPosition());
        }

        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onCreateContextMenu(menu, getAdapterPosition());
        }
    }
}
