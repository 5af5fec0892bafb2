/*
 * Binds a list of watch zones to rows of the fragment_string layout; each row shows the zone's
 * name and reports taps to the listener. The list is held by reference, so changes to it, or a new
 * one from updateItems, appear only after the caller's notify call.
 */
package com.p4g.FiresLibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that shows each {@link WatchZone} by name and hands a tapped one
 * to the {@link WatchZoneList.OnWatchZoneSelectedListener}.
 */
public class WatchZoneRecyclerViewAdapter extends RecyclerView.Adapter<WatchZoneRecyclerViewAdapter.ViewHolder> {

    private ArrayList<WatchZone> mValues;
    private final WatchZoneList.OnWatchZoneSelectedListener mListener;

    public WatchZoneRecyclerViewAdapter(ArrayList<WatchZone> items, WatchZoneList.OnWatchZoneSelectedListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * The caller still calls notifyDataSetChanged.
     */
    public void updateItems(ArrayList<WatchZone> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_string, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The zone is captured when the row is bound. A recycled row gets a new listener on its
        // next bind, so a tap reports the zone the row currently shows.
        final WatchZone zone = mValues.get(position);
        holder.mNameView.setText(zone.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (mListener != null)
                    mListener.onWatchZoneSelected(zone);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameView;

        ViewHolder(View view) {
            super(view);
            // Looked up once per inflated row and reused on every bind.
            mNameView = (TextView) view.findViewById(R.id.content);
        }
    }
}
