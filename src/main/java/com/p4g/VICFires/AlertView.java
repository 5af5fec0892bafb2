/*
 * Shows one alert in a WebView and gives menu actions to share it, open it in an external map app,
 * or open the in-app map. newInstance puts the alert into the arguments. onCreate reads it back
 * before onCreateView renders it, and updateAlert replaces it later on an existing fragment. The
 * stored map-type preference decides which map path the detail-map item takes. In two-pane layouts
 * the map fragment replaces the details container; on one screen the host opens it through
 * VicMapView.OnMapSelectedListener.
 */
package com.p4g.VICFires;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.MapSelectionDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

//This class shows the details of a fire or bushfire alert
public class AlertView extends Fragment implements MapSelectionDialog.MapTypeCallback
{		
			static SimpleDateFormat outDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
			private ShareActionProvider mShareActionProvider;
			/**
			 * Static, so the WebView from the latest onCreateView is shared by every instance;
			 * updateAlert loads into it whichever instance is called.
			 */
			private static WebView wv;
			
			private Alert alert;
			static AlertView newInstance(Alert alert) 
			{
			        AlertView f = new AlertView();
			
			        // Supply num input as an argument.
			        Bundle args = new Bundle();
			        
			        // Written under the key "Alert", which onCreate reads back; the same alert is
			        // also kept in the static GlobalData.alert.
			        args.putParcelable("Alert", alert);
			        
			        f.setArguments(args);
			        
			        GlobalData.alert = alert;
			        return f;
			}
			
			@Override
			public void onStop()
			{
				super.onStop();
			}
			
			public void updateAlert(Alert a)
			{
				// A null alert clears GlobalData.alert but leaves the page and title unchanged.
				alert = a;
		        
		        GlobalData.alert = alert;
		        // This loads webBody, while onCreateView loads displaWebString(), so the two paths
		        // can show different text.
		        if (wv != null && alert != null)
		        	wv.loadData(removeHTML(alert.webBody),
							"text/html",
								null);
		        
		        if (getActivity() != null && alert != null)
		        	getActivity().setTitle(alert.type);
			}
						
			@Override
			public void onActivityCreated(Bundle savedInstanceState) 
			{
				super.onActivityCreated(savedInstanceState);
				setHasOptionsMenu(true);
			}
			
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
			{
				super.onCreateView(inflater, container, savedInstanceState);
				
				// Inflate the layout for this fragment
				View view = inflater.inflate(R.layout.alertdetail, container,false);
				
				wv = (WebView) view.findViewById(R.id.webview);
				// alert was read in onCreate, which runs before onCreateView.
				if (alert != null)
				wv.loadData(removeHTML(alert.displaWebString()),
						"text/html",
							null);
				
				return view;	}
			
			private String displayString(Alert a)
			{
				String body = "<H3>" + a.title +  "</H3>";
				DateFormat dateFormat = null;
				DateFormat timeFormat = null;
				
				if (getActivity() != null)
				{
					dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
					timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
				}

				if (a.locationDescription != null)
				{
					body += "<H3>" + a.type + ": " + a.locationDescription + "</H3>";
				}
				
				if (a.effectiveDate != null)
				{					
					body += "Effective: ";
					body += dateFormat == null | timeFormat == null ? outDate.format(a.effectiveDate) : 
						dateFormat.format(a.effectiveDate) + " " + timeFormat.format(a.effectiveDate);
				}
				
				if (a.expiryDate != null)
				{
					
					body += "<br>Expiry: " + (dateFormat == null | timeFormat == null ? outDate.format(a.expiryDate) :
						dateFormat.format(a.expiryDate) + " " + timeFormat.format(a.expiryDate));
					body += "<br>";
	
				}
				
				if (a.description != null)
				{
					body += "<br>" + a.description;
				}

				if (a.instruction != null)
				{
					body += "<br>" + a.instruction;
				}
				
				return removeHTML(body);
			}
			
			/**
			 * Decodes three entities and returns "" for null. &amp; is handled last, so "&amp;lt;"
			 * becomes "&lt;", not "<".
			 */
			private String removeHTML(String str)
			{
				String temp;
				if (str == null)
					return "";
				
				temp = str.replaceAll("&gt;", ">");
				temp = temp.replaceAll("&lt;", "<");
				temp = temp.replaceAll("&amp;", "&");
				
				return temp;
			}
			
			@Override
			public void onViewCreated(View view, Bundle savedInstanceState)
			{
				super.onViewCreated(view, savedInstanceState);
			}
		
			@Override
			public void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				
				// getArguments must be non-null here, so the fragment has to be built through
				// newInstance or be given an equivalent bundle.
				alert = getArguments().getParcelable("Alert");
				
				setHasOptionsMenu(true);

				
				if (getActivity() != null && alert != null)
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alert.type);
			}
			
			@Override
			public void onResume()
			{
				super.onResume();
				// Rebuilds the menu so the share intent is set again for the current alert.
				getActivity().invalidateOptionsMenu();
			}
			
			private void setShareIntent(Intent shareIntent) 
			{
			    // The provider is null until onCreateOptionsMenu has run, and then the intent is
			    // dropped.
			    if (mShareActionProvider != null) 
			    {
			        mShareActionProvider.setShareIntent(shareIntent);
			    }
			}
			
			//Share info on this alert
			private void actionProvider() 
			{
			    Intent shareIntent = new Intent(Intent.ACTION_SEND);
			    shareIntent.setType("text/plain");
			    // alert must be non-null here; the text joins type, title and two string
			    // resources.
			    shareIntent.putExtra(Intent.EXTRA_TEXT, "Warning for: " + alert.type + ": " + alert.title + " url: " + getString(R.string.EmergencyURL) + "  "  + getString(R.string.GoogleStore));
			    setShareIntent(shareIntent);
			}
		
			// Code setting up the options menu
			@Override
			public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
			{
				inflater.inflate(R.menu.activity_alert_detail, menu);
				
				
				// Locate MenuItem with ShareActionProvider
		        MenuItem item = menu.findItem(R.id.menu_item_share);

		        // Fetch and store ShareActionProvider
		        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		        // Runs each time the menu is built, so the share intent always describes the
		        // current alert.
		        actionProvider();
		        super.onCreateOptionsMenu(menu, inflater);
			}
			
			@Override
			public boolean onOptionsItemSelected(MenuItem item) 
			{
				Intent intent = null;
				
				VicMapView.OnMapSelectedListener mMapCallback = null;
				
				LatLng centre;
				switch (item.getItemId()) 
				{				
					case android.R.id.home:
						getActivity().onBackPressed();
						return true;
						
					case R.id.exapp_alert:
						// The URI carries two queries, the centre and the first point; for a
						// centre of (-37.8, 145.0) and title "X" it begins "geo:0,0?q=-37.8,145.0
						// (X)&q=". The alert needs at least one point, or get(0) throws.
						centre = alert.alertCentre();
						intent = new Intent(Intent.ACTION_VIEW, 
		                		   Uri.parse("geo:0,0?q=" +centre.latitude +","+centre.longitude+" (" + alert.title +")&q="+alert.points.get(0).point.latitude+","+alert.points.get(0).point.longitude+" ("+alert.points.get(0).name+")"));
							startActivity(intent);									
						
						return true;		
						
					case R.id.detailmap_alert:
						
						// With no stored preference the value is 3, which falls to the default
						// branch and returns false, leaving the item unhandled.
						int mapType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(MapSelectionDialog.MAPTYPE, 3);
						
						switch (mapType)
						{
						// External map application
						case 2:
							centre = alert.alertCentre();
							intent = new Intent(Intent.ACTION_VIEW, 
			                		   Uri.parse("geo:0,0?q=" +centre.latitude +","+centre.longitude+" (" + alert.title +")&q="+alert.points.get(0).point.latitude+","+alert.points.get(0).point.longitude+" ("+alert.points.get(0).name+")"));
								startActivity(intent);
								
							//Remove the map override options
							item.getSubMenu().removeItem(R.id.inapp_alert);
							item.getSubMenu().removeItem(R.id.exapp_alert);
						break;
						
						// In-app map
						case 1:
							FireGlobalData.getInstance().mapShowing = true;
							
							if (FireGlobalData.twoScreens())
							{
								// In two-pane mode the map replaces the details under the tag
								// VicMapView.TAG, which VicMainActivity and AlertListFragment look up.
								VicMapView mapfrag = VicMapView.newInstance(1);
								((VicMainActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mapfrag, VicMapView.TAG).commit();
								mapfrag.selectAlert(alert);
							}
							else
							{
								try{
										// A host that is not an OnMapSelectedListener leaves the
										// callback null, so nothing opens.
										mMapCallback = (VicMapView.OnMapSelectedListener) getActivity();
								}catch(Exception e){}
								
									if (mMapCallback != null)
									mMapCallback.onMapSelected(alert);
							}
							//Remove the map override options
							item.getSubMenu().removeItem(R.id.inapp_alert);
							item.getSubMenu().removeItem(R.id.exapp_alert);
							break;
						
						default:
							return false;
						}
						
						return true;
	
	
					case R.id.inapp_alert:
						FireGlobalData.getInstance().mapShowing = true;
						
						if (FireGlobalData.twoScreens())
						{
							VicMapView mapfrag = VicMapView.newInstance(1);
							// This path uses the tag "MAP", while the detail-map path uses
							// VicMapView.TAG.
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mapfrag, "MAP").commit();
							mapfrag.selectAlert(alert);
						}
						else
						{
						try{
							mMapCallback = (VicMapView.OnMapSelectedListener) getActivity();
						}catch(Exception e){}
						
							if (mMapCallback != null)
							mMapCallback.onMapSelected(alert);
						}
						return true;
						
					case R.id.overridemap:
						// Passes this fragment as the MapTypeCallback, so a change in the dialog
						// reaches onChangeMenu below.
						MapSelectionDialog m = new MapSelectionDialog();
						m.createFilterDialog(getActivity(), this);
						return true;
						
					default:
						return super.onOptionsItemSelected(item);
				}			
			}

		/**
		 * Makes no change to the menu when the map-type dialog reports a change.
		 */
		@Override
		public void onChangeMenu() 
		{
			
		}
}
