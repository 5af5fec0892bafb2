package com.p4g.FiresLibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.appcompat.app.AppCompatActivity;

public class IncidentDetailActivity extends AppCompatActivity 
{
	private int mThemeId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// On re-creation in two-screen mode the detail pane is shown elsewhere, so this activity
		// closes itself.
		if(savedInstanceState != null)
		{
			FireGlobalData.getInstance();
			if(FireGlobalData.twoScreens()){
				//two screens in use ignore this
				this.finish();
			}
		}
		Bundle extras = getIntent().getExtras();
	    // The theme comes from the launching intent first and from saved state second. It must be
	    // set before setContentView to take effect.
	    if (extras != null) {
	        mThemeId = extras.getInt("theme");    
	    } else if (savedInstanceState != null) {
	    	mThemeId = savedInstanceState.getInt("theme");        
	    }

	    // Set the theme
	    if (mThemeId != 0) {
	      setTheme(mThemeId);
	    }
		setContentView(R.layout.activity_incident_detail);
		
		// Show the Up button in the action bar.
		if (savedInstanceState == null) 
		{
	        // Check whether we're recreating a previously destroyed instance
			if(getActionBar() != null){
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// The fire is passed only on first creation. The layout must contain a FireData
			// fragment with id content_frag, and on re-creation the fragment manager restores its
			// state.
			if (extras != null) 
			{
	            // Pass the fire to the detail fragment in the layout
				Fire usFire = (Fire)extras.get("Fire");
				
				FireData content_frag = (FireData)getSupportFragmentManager().findFragmentById(R.id.content_frag);
				content_frag.updateFire(usFire);
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// This ID represents the Home or Up button. Use NavUtils to
				// navigate up to the main activity.
				NavUtils.navigateUpTo(this, new Intent(this,MyMainActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
