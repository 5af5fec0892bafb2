/*
 * Shows a dialog of six filter checkboxes. Each box starts from a boolean in the default shared
 * preferences, and each status box takes its icon and colour from Fire.Status. All boxes share one
 * click listener. It maps the clicked view's id to a preference key, saves the box's new state and
 * then calls onChangeFilter on the callback stored by createFilterDialog. createFilterDialog must
 * run first, because the listener reads mContext and mCallback that it sets.
 */
package com.p4g.FiresLibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class FireFilterDialog {
	
	public Context mContext;
	public FilterCallbacks mCallback;
	
	public interface FilterCallbacks {
		
		public void onChangeFilter();
	}
	
	/**
	 * callback must implement FilterCallbacks, or the cast throws ClassCastException before the
	 * dialog is built.
	 */
	public void createFilterDialog(Context context,Object callback) {
		
		mContext=context;
		mCallback= (FilterCallbacks) callback;
		
		final Dialog d=new Dialog(mContext);
		d.setContentView(R.layout.filterdialogold);
		d.setTitle("Fires to display:");
		ImageView im=(ImageView)d.findViewById(R.id.imageGoing);
		im.setImageResource(Fire.Status.GOING.icon());
		final CheckBox goingBox = (CheckBox) d.findViewById(R.id.Going);
		goingBox.setTextColor(Fire.Status.GOING.statusColour());
		goingBox.setTag(Integer.valueOf(Fire.Status.GOING.statusColour()));
		
		goingBox.setOnClickListener(changeFilter);
		CheckBox safeBox = (CheckBox) d.findViewById(R.id.Safe);
		safeBox.setOnClickListener(changeFilter);
		safeBox.setTextColor(Fire.Status.SAFE.statusColour());
		im=(ImageView)d.findViewById(R.id.imageSafe);
		im.setImageResource(Fire.Status.SAFE.icon());
		
		CheckBox otherBox = (CheckBox) d.findViewById(R.id.Other);
		otherBox.setOnClickListener(changeFilter);
		otherBox.setTextColor(Fire.Status.OTHER.statusColour());
		im=(ImageView)d.findViewById(R.id.imageOther);
		im.setImageResource(Fire.Status.OTHER.icon());
		
		CheckBox mfbBox = (CheckBox) d.findViewById(R.id.MFB);
		mfbBox.setOnClickListener(changeFilter);
		CheckBox windBox = (CheckBox) d.findViewById(R.id.windrequired);
		windBox.setOnClickListener(changeFilter);
		CheckBox satelliteBox = (CheckBox) d.findViewById(R.id.satellite);
		satelliteBox.setOnClickListener(changeFilter);
		
    	// A missing key reads as true, so on a fresh install every kind of fire is shown until the
    	// user unticks a box.
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
    	goingBox.setChecked(prefs.getBoolean("GOING", true));
    	otherBox.setChecked(prefs.getBoolean("OTHER", true));
    	safeBox.setChecked(prefs.getBoolean("SAFE", true));
    	mfbBox.setChecked(prefs.getBoolean("MFB", true));
    	windBox.setChecked(prefs.getBoolean("WIND", true));
    	satelliteBox.setChecked(prefs.getBoolean("SATELLITES", true));
  
		d.show();

		
	}
	
	 /**
	  * All six boxes share this listener, and only the view id tells them apart.
	  */
	 View.OnClickListener changeFilter=new View.OnClickListener() { 
		 
		 public void onClick(View v) {
	      Log.d("DEBUG","change filter");
	      
	       
	      CheckBox c=(CheckBox)v;
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		  SharedPreferences.Editor edit=prefs.edit();
		  		
		  int id=v.getId();
		  String keyString="nothing";
		  
		  if (id==R.id.Going) {
			  keyString="GOING";
		  } else if (id==R.id.Safe) {
			  keyString="SAFE";
		  } else if (id==R.id.Other) {
			  keyString="OTHER";
		  } else if (id==R.id.MFB) {
			  keyString="MFB";
		  } else if (id==R.id.windrequired) {
			  keyString="WIND";
		  } else if (id==R.id.satrequired || id==R.id.satellite) {
			  keyString="SATELLITES";
		  }
		
		  edit.remove(keyString);
		  edit.putBoolean(keyString, c.isChecked());
		  // commit writes synchronously, so the callback that follows already sees the new value.
		  edit.commit();
	      mCallback.onChangeFilter();
	    }            
	  };
	
}
