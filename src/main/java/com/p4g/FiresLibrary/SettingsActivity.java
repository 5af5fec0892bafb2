/*
 * Settings screen that picks a dark or light theme from the "Theme" intent extra, or from the
 * saved theme preference when no extra is given, and sends the Up button back to MyMainActivity.
 */
package com.p4g.FiresLibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class SettingsActivity extends AppCompatActivity {
    String myTheme = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ColorDrawable colorDrawable = new ColorDrawable(0xff000000);
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        Intent intent = getIntent();
        myTheme = intent.getStringExtra("Theme");
        if (myTheme == null){
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	// The preference falls back to the dark theme's name, so with no extra and no saved
        	// value the screen is dark.
        	myTheme = prefs.getString(getString(R.string.theme),getString(R.string.darktheme));
        }
        // Any value that is not exactly the dark theme name gives the light theme.
        if (myTheme != null && myTheme.contentEquals(this.getString(R.string.darktheme))) {
	        setTheme(R.style.MyDarkTheme);
       	} else {
 	        setTheme(R.style.MyLightTheme);
	    }
        // setTheme is called before setContentView so the layout is inflated with the chosen
        // theme.
        setContentView(R.layout.activity_settings);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        Intent upIntent = new Intent(this, MyMainActivity.class);
	        NavUtils.navigateUpTo(this, upIntent);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
}
