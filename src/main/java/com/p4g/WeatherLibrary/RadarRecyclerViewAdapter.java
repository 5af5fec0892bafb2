/*
 * Shows a list of Radar objects in a RecyclerView, one row per radar displaying its name, and
 * reports taps to an optional listener. The adapter keeps its own copy of the items, and
 * reloadData swaps that copy's contents and redraws every row. Each bound row stores its Radar and
 * position so a later click can pass them to the listener.
 */
package com.p4g.WeatherLibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Radar}
 */
public class RadarRecyclerViewAdapter extends RecyclerView.Adapter<RadarRecyclerViewAdapter.ViewHolder> {

    private final List<Radar> mValues;
    private final RadarListView.OnListFragmentInteractionListener mListener;

    public RadarRecyclerViewAdapter(List<Radar> items, RadarListView.OnListFragmentInteractionListener listener) {
        // Copies the caller's items, so later changes to the caller's list do not reach the
        // adapter unless reloadData is called.
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_radararea, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Stored on the holder so the click handler reports the Radar bound to this row.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).name);

        // A new listener is attached on every bind. The position it reports is the one captured
        // when the row was bound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. With null, taps do nothing.
                if (null != mListener) {
                    // notify the listener that an item has been selected
                    mListener.onListFragmentInteraction(holder.mItem, position);
                }
            }
        });
    }

    /**
     * Replace the displayed radars with the given list
     */
    public void reloadData(List<Radar> data) {
        // clear the old data from the list and reload with new data
        mValues.clear();
        mValues.addAll(data);
        // Signals that everything changed, so all visible rows rebind with no per-item animations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public Radar mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The inflated row layout must contain a TextView with id ident, or setText in
            // onBindViewHolder will fail.
            mIdView = (TextView) view.findViewById(R.id.ident);
        }
    }
}
