package com.p4g.FiresLibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class TwitterDetailActivity extends FragmentActivity {

	public TwitterDetailActivity(){
		
	}
	
	/** The system calls this to perform initial setup of the activity. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation in two-pane layout the list screen shows the details, so this activity
		// closes. finish() does not return, so the setup below still runs once.
		if (savedInstanceState!=null && FireGlobalData.twoScreens()){
			// two screen display shows the details itself. Close this activity
			finish();
		}
		
		FragmentManager fm = getSupportFragmentManager();
		
	    Bundle bn = getIntent().getExtras();
	    
	    // The theme id comes from the launching intent's "theme" extra, or else from saved state.
	    // 0 means keep the default theme.
	    if (bn !=null){
			mThemeId = bn.getInt("theme");
	    }
	    else{
	    	if (savedInstanceState !=null) mThemeId = savedInstanceState.getInt("theme");
	    }
		if (mThemeId !=0){
			// This must come before setContentView, or the inflated views keep the old theme.
			setTheme(mThemeId);
		}
	    setContentView(R.layout.activity_twitter_detail);
	    if (savedInstanceState == null) {
	    	if (getActionBar() !=null){
		    	/** Navigation will move back to main activity */
		        getActionBar().setDisplayHomeAsUpEnabled(true);
	    	}
	        // During initial setup, plug in the detail fragment.
	        String url = bn.getString("url");
	        
			// The detail fragment is declared in the layout, so it exists after setContentView.
			// Only a first launch pushes the url into it.
			TwitterDetailView details = (TwitterDetailView)fm.findFragmentById(R.id.content_alert_frag);
	        details.updateTwitter(url);
	    }
	}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
		    case android.R.id.home:
		        // This is called when the Home (Up) button is pressed
		        // in the action bar. Create a simple intent that starts the hierarchical parent
		        // activity and use NavUtils to move there.
		    	Intent intent = new Intent(this, MyMainActivity.class);		    	
		    	
		        // Up always returns to MyMainActivity, whatever screen started this one.
		        NavUtils.navigateUpTo(this, intent);
		        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	private int mThemeId = 0;

}
