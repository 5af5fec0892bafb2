/*
 * Callback to start dragging a RecyclerView row; NotificationList implements it.
 */
package com.p4g.FiresLibrary;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
