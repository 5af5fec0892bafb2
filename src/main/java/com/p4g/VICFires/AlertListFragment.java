/*
 * Shows the alert list held by GlobalData in a ListView and rebuilds it whenever a local
 * "AlertUpdated" broadcast arrives or the fragment is created. The host activity is cast to both
 * callback interfaces in onAttach. onCreate builds the list and adapter and registers the
 * receiver, and onActivityCreated binds the adapter to the ListView, so the adapter exists before
 * it is attached. A tap stores the row index in GlobalData.alertSelected and hands the alert to
 * the host. The map menu item switches between map and details through FireGlobalData.mapShowing,
 * and swipe-to-refresh passes the request to VicMainActivity.
 */
package com.p4g.VICFires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.p4g.FiresLibrary.FireGlobalData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlertListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshDialog.RefreshCallbacks
{
	static final int DIALOG_TIMER = 0;
	public static String TAG = "ALERTLIST";
	/**
	 * Backing list shared with alertAdapter; dataReceived clears and refills this same instance,
	 * so the adapter never needs a new list.
	 */
	private ArrayList<Alert> mAlertItems;
	private AlertAdapter alertAdapter;
	OnAlertSelectedListener mCallback;
	VicMapView.OnMapSelectedListener mMapCallback;
	public ListView mPullToRefreshView;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	boolean retrievingData;
	public LocationManager mLocationManager;
	protected ImageView icon;
	public AlertListFragment me;
	/**
	 * Read from the "num" argument in onCreate, and 1 when the fragment was built without
	 * arguments.
	 */
	int mNum;
	
	/**
	 * The intent's extras are ignored; the list is always rebuilt from the alert data GlobalData
	 * already holds.
	 */
	private BroadcastReceiver alertReceived = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
				Log.d("DEBUG","alert data found in fragment");
				dataReceived(GlobalData.getInstance().getAlertData());
		}
	};
	
	/**
	 * The arguments bundle is kept by the framework across recreation, so onCreate can read "num"
	 * back even after a restart.
	 */
	static AlertListFragment newInstance(int num) 
	{
        AlertListFragment f = new AlertListFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	
	//This interface allows the Activity to determine when an item has been selected
    public interface OnAlertSelectedListener 
    {
        /**
         * Called both for a tapped row and from the map/details toggle in onOptionsItemSelected.
         */
        public void onAlertSelected(Alert a);
    }
    
    
    
    @Override
	public void onAttach(Context activity) 
	{
		super.onAttach(activity);
		
		//Check to make sure the parent activity has implemented the Callback
        try 
        {
            // The host activity must implement OnAlertSelectedListener and
            // VicMapView.OnMapSelectedListener, otherwise attaching fails with a ClassCastException.
            mCallback = (OnAlertSelectedListener) activity;
            mMapCallback = (VicMapView.OnMapSelectedListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
	}

	//Points to the layout file for each point in the list
	private class AlertAdapter extends ArrayAdapter<Alert> 
	{
        /**
         * Same instance as mAlertItems, so rows reflect any change to that list after
         * notifyDataSetChanged.
         */
        private ArrayList<Alert> items;

        public AlertAdapter(Context context, int textViewResourceId, ArrayList<Alert> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Each row is inflated anew rather than reusing convertView, so no highlight left from
            // an earlier row can carry over; requireActivity throws if the fragment is detached.
            View v = AlertListFragment.this.requireActivity().getLayoutInflater().inflate(R.layout.alertlist, null);
            Alert a = items.get(position);              
            if (a != null) 
            {
                    ImageView img = (ImageView) v.findViewById(R.id.image);       
                    if (img != null) 
                    {
                    		img.setImageResource(a.iconName());          
                    }
                    TextView tt = (TextView) v.findViewById(R.id.alert);       
                    tt.setTextColor(a.typeColour());
                    
                    // In the VIC build a row with type "Advice" and title "Main Rd" reads "Advice:
                    // Main Rd"; other app types show only the title.
                    if (com.p4g.FiresLibrary.App.AppType.appType() == com.p4g.FiresLibrary.App.AppType.VIC)
                    {                    	
                    	tt.setText(a.type + ": " + a.title);
                    }
                    else{
                    	tt.setText(a.title);
                    }
                    
                    // The highlight is shown only in two-pane layouts, and only on the row whose
                    // index equals the shared alertSelected.
                    if ((position == GlobalData.getInstance().alertSelected) && FireGlobalData.twoScreens())
                    {
                    		tt.setBackgroundColor(Color.BLUE);
                    		img.setBackgroundColor(Color.BLUE);
                    }
                    
            }
            return v;

        }
}//Ends the adapter
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.alert, null);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentview);
		
		if (mSwipeRefreshLayout != null)
		{
			// A pull-down gesture on this layout calls onRefresh below.
			mSwipeRefreshLayout.setOnRefreshListener(this);
		}
		
		setHasOptionsMenu(true);
		// Inflate the layout for this fragment
		return view;
	}
		
		   // Startup code after home activity called
	    private void setupActivity()
	    {
					// Set up pull down refreshing ability
					mPullToRefreshView = getListView();
					
					// getListView needs the view from onCreateView, which is why this runs from
					// onActivityCreated and not onCreate.
					mPullToRefreshView.setAdapter(alertAdapter);
					// A fetch that is already running shows the spinner at once; dataReceived
					// turns it off when the data arrives.
					if (GlobalData.getInstance().alertDatainFlight)
					{
						mSwipeRefreshLayout.setRefreshing(true);
					}
					updateRefreshDate(null);
	    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Code to call at startup
        setupActivity();
		
	}
	// Code setting up the options menu
 	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
 		// Removes any items already in the menu, so only the items from activity_alert_list
 		// remain.
 		menu.clear();
		inflater.inflate(R.menu.activity_alert_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = null;
		
		Log.d("DEBUG","Map showing on create options is " + FireGlobalData.getInstance().mapShowing);
		
		menuItem = menu.findItem(R.id.mapalert);
				
		// With no mapalert item in the menu there is nothing to retitle.
		if (menuItem == null)
		{
			super.onPrepareOptionsMenu(menu);
			return;
		}
				
		//Setup the two pane screen with alerts
		Boolean vismap = false;
		if (getActivity() != null)
		{
			// The map counts as shown only if a fragment tagged VicMapView.TAG exists and is
			// visible; the logged mapShowing flag plays no part here.
			Fragment mapFragment = getActivity().getSupportFragmentManager().findFragmentByTag(VicMapView.TAG);
			if (mapFragment != null && mapFragment.isVisible())
				vismap = true;
		}
		
		
		// Map visible on two screens shows "details"; map visible on one screen hides the item; no
		// visible map shows the map title.
		if (vismap)
		{
			menuItem.setTitle(R.string.details);
			if (FireGlobalData.twoScreens())
				menuItem.setVisible(true);
			else
				menuItem.setVisible(false);
		}
		else
			menuItem.setTitle(R.string.bmap);
		
		super.onPrepareOptionsMenu(menu);
		
	}
  		
	//Called when the fragment is starting, we don't know if we are visible yet as the parent may be hidden
	@Override
	public void onResume()
	{
		super.onResume();
		// Forces onPrepareOptionsMenu to run again, so the map item reflects whether the map is
		// visible now.
		getActivity().invalidateOptionsMenu();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Warnings");
		
		// The adapter is refreshed when a fetch is in flight, or when the data was updated
		// recently and the list is not empty; otherwise the method returns early.
		if (!GlobalData.getInstance().alertDatainFlight)
		
			if (!updatedRecently() || mAlertItems.size() == 0)
				return;
		
		
		alertAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
				
	}
	
	private ArrayList<Alert> createWantedList()
	{
		GlobalData gd = GlobalData.getInstance();
		ArrayList<Alert> wantedItems = new ArrayList<Alert>();
		
		try{
			// Sorts the shared GlobalData list itself, so its order matches the rows and
			// getAlertData().get(alertSelected) picks the row the user chose; any exception, such
			// as a null list, leaves the order unchanged.
			Collections.sort(gd.getAlertData(), new CompareAlert(getActivity()));
		}catch(Exception e){
			
		}	
		
		
		
		// A null or empty source gives an empty result and a toast instead of rows.
		if ((gd.getAlertData() != null) && gd.getAlertData().size() > 0)
		{
		for(Alert a : gd.getAlertData())
		{
			wantedItems.add(a);	
		}
		}
		else
			sendToastMessage("No Warnings Found");
		
		return wantedItems;
	}	
	
	private void sendToastMessage(String message)
	{
		// Needs an attached activity, since getActivity supplies the inflater.
		View toastLayout = getActivity().getLayoutInflater().inflate(R.layout.toast_message,null);
		TextView tv = (TextView) toastLayout.findViewById(R.id.text);
		tv.setText(message);
		Toast toast = new Toast(getContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);	
		toast.setView(toastLayout);
		
		toast.show();
	}
	
	//Refresh the list view with server results
	public void dataReceived(ArrayList<Alert> filledItems)
	{
		//Stop the refreshing animation if running
		if (mSwipeRefreshLayout != null)
		{
			mSwipeRefreshLayout.setRefreshing(false);
		}
		
		// Null data shows a toast and leaves the list as it is; an empty list shows the toast and
		// then clears the rows; with no activity it returns before any toast.
		if (filledItems == null || filledItems.size() <= 0)
		{
			
			if (getActivity() == null)
				return;
			sendToastMessage("No Warnings Found");
			if (filledItems == null)
			return;
		}
		
		// Passes the current time as the moment of this refresh.
		updateRefreshDate(Calendar.getInstance().getTime());
		
		mAlertItems.clear();
		// Rows are rebuilt from GlobalData through createWantedList, not from filledItems, which
		// only decides the null and empty handling above.
		mAlertItems.addAll(createWantedList());
		
		alertAdapter.notifyDataSetChanged();
		
		retrievingData = false;
		
		// The map fragment tagged VicMapView.TAG is redrawn only while this fragment is attached.
		// getActivity is null otherwise.
		if (isAdded())
		{
			VicMapView vmv = (VicMapView) getActivity().getSupportFragmentManager().findFragmentByTag(VicMapView.TAG);
		
			if (vmv != null)
			{
				vmv.mapAlerts();
			}
		}
		
		if (getActivity()!= null)
			getActivity().invalidateOptionsMenu();
		
	}	
	
	private void updateRefreshDate(Date dateFired)
	{
		Date waDate = null;
		
		if (GlobalData.getInstance().getAppContext() == null)
			return;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalData.getInstance().getAppContext());
		
		if (dateFired == null)
		{
			String dateStr = pref.getString("AlertUpdated", "");
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
			
			try {waDate = dateFormat.parse(dateStr);} catch (ParseException e){ waDate = null; }
		}
		else
		{
			waDate = dateFired;
		}
		try {				
			SimpleDateFormat out_date = new SimpleDateFormat("HH:mm dd MMM yyyy");
			out_date.format(waDate);
		}catch (Exception e){}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		me = this;
		
		// A fragment created by newInstance(3) gets mNum 3; one created without arguments gets 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		
		retrievingData = false;
		
		setHasOptionsMenu(true);
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Warnings");
		
		// The list must exist before the adapter is built around it, and before onActivityCreated
		// binds that adapter.
		mAlertItems = new ArrayList<Alert>(createWantedList());
		
		alertAdapter = new AlertAdapter(getActivity(),R.layout.alertlist, mAlertItems);
		
		// Registered on every creation, also when restoring from saved state, and unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(alertReceived, new IntentFilter("AlertUpdated"));
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the receiver registered in onCreate or re-registered in onRefresh.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(alertReceived);
	}
	
	/**
	 * Delegates the freshness check to GlobalData.
	 */
	private Boolean updatedRecently()
	{
		return GlobalData.getInstance().alertUpdatedRecently();
	}
	
	private Boolean oldupdatedRecently()
	{
		if (GlobalData.getInstance().alertDatainFlight)
			return true;
		
		Boolean updatedRecently = false;
		int refreshPeriod; //minutes
		 //sort string format yyyy-MM-dd HH:mm:ss.SSSZ
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String refTime = pref.getString("AlertUpdated", " ");

		try
		{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            Calendar cal = new GregorianCalendar();
            cal.setTime(sdf.parse(refTime));
			
			Calendar now = Calendar.getInstance();
			
			refreshPeriod = pref.getInt("RefreshTime", 0);
			if (refreshPeriod  > 0)
			{
				now.add(Calendar.MINUTE,(-1) * refreshPeriod );
				if (now.after(cal))
						return false;
			}
			else
			{
				//Default to a 10 minute refresh period
				now.add(Calendar.MINUTE,(-1) * GlobalData.ALERTUPDATETIME);
				if (now.after(cal))
						return false;
			}
			
			updatedRecently = true;
		}
		catch (Exception e)
		{
			updatedRecently = false;
		}
		
		return updatedRecently;
	}
	
	//When an item in the list is clicked save the current selection and notify the parent
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// Codes for selecting items
		l.setItemChecked(position, true);	
						
		// Stored before the callback and the redraw, so getView highlights this row and the map
		// toggle can fetch the same alert by index.
		GlobalData.getInstance().alertSelected = position;
					
		mCallback.onAlertSelected(mAlertItems.get(position));
		
		alertAdapter.notifyDataSetChanged();
	}
	
	//When an item on the options menu is clicked perform the appropriate action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		switch (item.getItemId()) 
		{				
				// When mapShowing is true the details of the alert at alertSelected are shown;
				// otherwise the map is opened. In both cases the flag is then flipped.
				case R.id.mapalert:
					if (FireGlobalData.getInstance().mapShowing)
					{
						mCallback.onAlertSelected(GlobalData.getInstance().getAlertData().get(GlobalData.getInstance().alertSelected));
						
						FireGlobalData.getInstance().mapShowing = false;
					}
					else
					{
						mMapCallback.onMapSelected();
						
						
						FireGlobalData.getInstance().mapShowing = true;
					}
					return true;

				default:
				return super.onOptionsItemSelected(item);
		}			
	}
					
	/**
	 * The host must be a VicMainActivity, which starts the fetch; the resulting broadcast returns
	 * through alertReceived.
	 */
	@Override
	public void onRefresh() 
	{
		// Unregistering first ensures exactly one registration before the refresh starts.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(alertReceived);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(alertReceived, new IntentFilter("AlertUpdated"));
		((VicMainActivity)getActivity()).onRefresh();
	}
	/**
	 * Called through RefreshDialog.RefreshCallbacks and passed straight to the host activity.
	 */
	@Override
	public void onChangeRefresh() 
	{		
		((VicMainActivity)getActivity()).onChangeRefresh();
	}
}
