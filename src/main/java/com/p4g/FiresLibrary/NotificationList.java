/*
 * Shows stored fire notifications grouped by watch zone in a RecyclerView, with swipe-to-delete,
 * pull-to-refresh and a clear-all menu item. Every display path rebuilds displayData in place from
 * FireGlobalData through addHeaders and then notifies the adapter, which holds that same list.
 * addHeaders sorts the notifications by watch zone and inserts a header entry, with a null
 * message, before each zone group. Swiping a header deletes its whole zone from the database,
 * swiping a notification with an identifier deletes just that one, and clear-all deletes all of
 * them. refreshData asks for fresh data through a local broadcast on resume and on
 * pull-to-refresh.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.p4g.WeatherLibrary.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a list of notifications.
 */
public class NotificationList extends Fragment implements OnStartDragListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 unless an argument under ARG_COLUMN_COUNT is supplied; a value of 1 or less gives a
     * single-column list.
     */
    private int mColumnCount = 1;
    private OnNotificationSelectedListener mListener;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced; this
     * lets notifyDataSetChanged show the new contents.
     */
    private ArrayList<FireNotification> displayData = new ArrayList<>();
    RecyclerView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotificationList() {
    }

    public static NotificationList newInstance(int columnCount) {
        return new NotificationList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Flag menu.

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }
    private void refreshData() {
        // Ask for a refresh of all fire data.
        Intent intent = new Intent("UpdateALlData");
        // Receivers must register for this exact action string, including its letter case. The
        // sender does not wait for any reply.
        intent.putExtra("message", "Update fire data");
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Requires a host AppCompatActivity with a support action bar; otherwise the cast or the
        // setTitle call fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Notifications");
        refreshData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_string_list, container, false);

        // Set the adapter
        if (((recyclerView = (RecyclerView) view.findViewById(R.id.list)) instanceof RecyclerView)) {
            Context context = view.getContext();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // set up margins
            RecyclerView.ItemDecoration itemDecoration = new VerticalSpaceItemDecoration(getActivity(),
                    null, false, false, 5);
            recyclerView.addItemDecoration(itemDecoration);
            displayData.clear();
            ArrayList<FireNotification> nData = addHeaders();
            displayData.addAll(nData);
            // The host activity must implement OnNotificationSelectedListener, since it is cast
            // and handed to the adapter as the selection listener.
            recyclerView.setAdapter(new MyNotificationRecyclerViewAdapter(displayData,
                    (OnNotificationSelectedListener) getActivity()));
            // Swipe to delete.
            ItemTouchHelper.SimpleCallback callback =
                    new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                        @Override
                        public boolean onMove(RecyclerView recyclerView,
                                              RecyclerView.ViewHolder viewHolder,
                                              RecyclerView.ViewHolder target) {
                            int from = viewHolder.getAdapterPosition();
                            int to = target.getAdapterPosition();
                            return true;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                            // The layout position indexes displayData directly, which holds while
                            // the adapter shows that list row for row, headers included.
                            int position = viewHolder.getLayoutPosition();
                            FireNotification n = displayData.get(position);
                            if (n.identifier != null) {
                                // if its an actual notification remove from the db.
                                DBHelper db = new DBHelper(getContext());
                                db.deleteNotification(n.identifier);
                            }
                            // A header row is recognised by a non-empty watch zone and a null
                            // message, as addHeaders builds it. Swiping a header deletes every
                            // notification stored for that zone.
                            if ((n.watchZone != null) && (n.watchZone != "") && (n.message == null)) {
                                // Remove the whole zone.
                                DBHelper db = new DBHelper(getContext());
                                db.deleteNotificationsForWatchZone(n.watchZone);
                            }
                            // The list is rebuilt from the global store rather than removing one
                            // row, so the header rows match what remains.
                            displayData.clear();
                            ArrayList<FireNotification> nData = addHeaders();
                            displayData.addAll(nData);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            Log.d("DEBUG", " swiped");
                        }
                    };
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        }

        // Lookup the swipe container view
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view;
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Redraws from the data already held, stops the spinner at once, then requests an
                // update. The list does not wait for that update to arrive.
                displayData.clear();
                ArrayList<FireNotification> nData = addHeaders();
                displayData.addAll(nData);
                recyclerView.getAdapter().notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
                refreshData();
            }
        });
        return view;
    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Assumes onCreateView has already created itemTouchHelper.
        itemTouchHelper.startDrag(viewHolder);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*
        Sorts the notifications by watch zone and inserts a header entry
        before each watch zone group.
     */
    private ArrayList<FireNotification> addHeaders() {
        ArrayList<FireNotification> startList = null;
        FireGlobalData gData = FireGlobalData.getInstance();
        startList = gData.getNotifications();

        // Sorts the list returned by getNotifications in place, in the watch-zone order defined by
        // CompareFireNotification, before its entries are copied.
        Collections.sort(startList, new CompareFireNotification(this.getContext(), CompareFireNotification.SortSequence.WATCHZONES));
        ArrayList<FireNotification> retList = new ArrayList<FireNotification>();

        // A null or empty list yields an empty result with no headers.
        if ((startList != null) && (startList.size() != 0)) {
            // The first group always gets a header, with an empty zone name when the first entry
            // has no zone.
            FireNotification fn = new FireNotification();
            fn.watchZone = "";
            if (startList.get(0).watchZone != null)
                fn.watchZone = startList.get(0).watchZone;
            fn.message = null;  // make it invisible.
            retList.add(fn);
            retList.add(startList.get(0));
            // Only a change to a non-null zone adds a header. Zones A, A, B give header A, A, A,
            // header B, B. Zones null, A give header "", the null-zone entry, header A, A. A
            // change from a zone back to null adds no header.
            for (int i = 1; i < startList.size(); i++) {
                // Check if need to add header
                if ((startList.get(i - 1).watchZone == null) &
                        (startList.get(i).watchZone != null)) {
                    fn = new FireNotification();
                    fn.message = null;  // make it invisible.
                    fn.watchZone = startList.get(i).watchZone;
                    retList.add(fn);
                } else if (
                        (startList.get(i).watchZone != null) &&
                        (!startList.get(i).watchZone.contentEquals(startList.get(i - 1).watchZone))
                ) {
                    fn = new FireNotification();
                    fn.message = null;  // make it invisible.
                    fn.watchZone = startList.get(i).watchZone;
                    retList.add(fn);
                }
                retList.add(startList.get(i));
            }
        }
        return retList;
    }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear(); // remove parents options.
        inflater.inflate(R.menu.notificationlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem m) {

        int id = m.getItemId();
        // Deletes every notification in the database, then rebuilds the list from the global store
        // and redraws it.
        if (id==R.id.clear_all) {
            DBHelper db = new DBHelper(this.getContext());
            db.deleteAllNotifications();
            displayData.clear();
            ArrayList<FireNotification> nData = addHeaders();
            displayData.addAll(nData);
            recyclerView.getAdapter().notifyDataSetChanged();
            return true;
        }
        else
            return super.onOptionsItemSelected(m);
    }
    /**
     * Listener for a selected fire notification.
     */
    public interface OnNotificationSelectedListener {
        void onFireNotificationSelected(FireNotification notification);
    }
}
