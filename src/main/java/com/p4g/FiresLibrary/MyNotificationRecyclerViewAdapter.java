/*
 * Binds a list of FireNotification items into rows inflated from the fragment_string layout. Each
 * row shows the notification message. When the message is null, the row shows "Watch Zone: " plus
 * the zone in the theme's highlighted text style. Text styles are resolved from theme attributes
 * of the app-wide context. Tapping a row passes the item bound to it to the listener.
 */
package com.p4g.FiresLibrary;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link FireNotification}s and makes a call to the
 * specified {@link NotificationList.OnNotificationSelectedListener}.
 */
public class MyNotificationRecyclerViewAdapter extends RecyclerView.Adapter<MyNotificationRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list object itself, so later changes to it appear on rebinding once the
     * adapter is notified.
     */
    private final List<FireNotification> mValues;
    private final NotificationList.OnNotificationSelectedListener mListener;

    public MyNotificationRecyclerViewAdapter(List<FireNotification> items, NotificationList.OnNotificationSelectedListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_string, parent, false);
        return new ViewHolder(view);
    }

    private void myTextAppearance (TextView textView, TypedValue typedValue) {
        // This single-argument setTextAppearance form exists from API level 23.
        textView.setTextAppearance(typedValue.data);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        String message = mValues.get(position).message;
        // The theme comes from the app-wide context returned by FireGlobalData.getAppContext, not
        // from the view's context.
        Resources.Theme theme = FireGlobalData.getAppContext().getTheme();
        TypedValue typedValue = new TypedValue();

        // Normal style is applied on every bind because holders are recycled; otherwise a row
        // reused after a watch zone would keep the highlight. If the attribute is missing from the
        // theme, resolveAttribute returns false and the style is left unchanged.
        if (theme.resolveAttribute(R.attr.normalText, typedValue, true)) {
            myTextAppearance (holder.mContentView, typedValue);
        }

        // A null message marks a watch zone notification; a watchZone value X yields the text
        // "Watch Zone: X".
        if (message == null) {
            // This is a watch zone notification
            message = "Watch Zone: "+mValues.get(position).watchZone;
            // Applied after the normal style, so the highlight overrides it for this row.
            if (theme.resolveAttribute(R.attr.highlightedText, typedValue, true)) {
                myTextAppearance (holder.mContentView, typedValue);
            }
        }

        holder.mContentView.setText(message);

        // The listener is set again on each bind and reads holder.mItem at click time, so it
        // always reports the item currently bound to that row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (null != mListener) {
                    mListener.onFireNotificationSelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public FireNotification mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Looks up the text view with id content inside the inflated fragment_string layout.
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Appends the row's current text for readable logging of the holder.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
