/*
 * Shows the detail screen for one Wind passed in the launching intent, handing the wind and its
 * State to the detail fragment in the layout. A theme id can come from the intent extras or the
 * saved state and is applied before the layout is inflated.
 */
package com.p4g.WeatherLibrary;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class WindDetailActivity extends AppCompatActivity {
	
    private int mThemeId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // JUST IN CASE someone specifies details AND the 2 screen device
        if(savedInstanceState!=null && WeatherGlobalData.twoScreens()) { 
        	finish();
        }
		Bundle extras = getIntent().getExtras(); 	
		
        // Was an integer containing the theme ID passed?
        if( extras != null ) {
			// Extras take priority over saved state; getInt yields 0 when the key is absent, which
			// keeps the default theme.
			mThemeId = extras.getInt("theme");
        } else if (savedInstanceState != null) {
            mThemeId = savedInstanceState.getInt("theme");
        }
        // Do we need to style this activity?
		if( mThemeId != 0 ) {
			// Must run before setContentView so the layout inflates with the chosen theme.
			setTheme( mThemeId );
        }
		setContentView(R.layout.activity_wind_detail);

        // Runs only on first creation, so a recreated activity does not hand the wind to the
        // fragment again here.
        if (savedInstanceState == null) {
        	// Any failure, such as no extras or no action bar, is swallowed and leaves the screen
        	// without a title or data.
        	try {
		        getActionBar().setDisplayHomeAsUpEnabled(true);
				// extract the wind and the state from the extras
				
				Wind wind = (Wind)extras.get(WeatherGlobalData.WIND);
				
				State state = (State)extras.get("State");
				
				getActionBar().setTitle(wind.getName());
				
				WindDetailView winddetailfrag = (WindDetailView)getSupportFragmentManager().findFragmentById(R.id.content_wind_frag2);
				if (winddetailfrag != null) {
					winddetailfrag.setWind(wind);
					winddetailfrag.setState(state);
                }
        	} catch (Exception e) {
        		
        	}
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
           // Up is consumed here without any navigation.
           return true;  // consume
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    

}
