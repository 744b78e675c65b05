/*
 * Supplies the dashboard's RecyclerView with one tile per NavigationItem, inflated from
 * dashboard_item. update swaps in a whole new list and redraws every tile. A tap before
 * setOnItemClickedListener has been called does nothing.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's tiles: each navigation item's icon and title. A tap goes to the listener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.TileViewHolder> {

    public interface OnItemClickedListener {
        void itemClicked(NavigationItem item);
    }

    private final Context mContext;
    /**
     * Held by reference, not copied; the list given to the constructor or to update must not be
     * null, because getItemCount reads its size.
     */
    private List<NavigationItem> mItems;
    private OnItemClickedListener mListener;

    public DashboardAdapter(Context context, ArrayList<NavigationItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    public void update(List<NavigationItem> items) {
        mItems = items;
        // Rebinds every tile, with no per-item animations.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout parameters of dashboard_item take effect.
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileViewHolder holder, int position) {
        final NavigationItem item = mItems.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getType().IconResourceId);
        // Set on every bind because holders are reused for other positions. The item is captured
        // per bind, while the listener is read at tap time, so a listener set after binding still
        // gets the taps.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.itemClicked(item);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the two views once per holder rather than on every bind.
     */
    static class TileViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TileViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.dashboard_item_icon);
            title = view.findViewById(R.id.dashboard_item_title);
        }
    }
}
