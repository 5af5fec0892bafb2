/*
 * Map screen that can open focused on one Alert passed in the intent, and reloads fire and alert
 * data when it returns to the foreground. The notResume flag makes the first onResume after
 * onCreate do nothing, so loading starts only on later resumes. The fire and alert callbacks
 * ignore null lists; otherwise they ask the map fragment to redraw.
 */
package com.p4g.VICFires;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;

import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.MapActivity;
import com.p4g.FiresLibrary.ReadFires;

import java.util.ArrayList;

public class VicMapActivity extends MapActivity implements ReadFires.OnFireDataListener,
		GetAlertData.OnAlertDataListener {
	private boolean notResume;
	private Alert alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null && FireGlobalData.twoScreens()) {
			finish();
		}
		
		Bundle extras = getIntent().getExtras();
		// Intent extras take priority over saved state. A missing "theme" gives 0, which leaves
		// the default theme in place.
		if (extras != null) mThemeId = extras.getInt("theme");
		else if (savedInstanceState != null) mThemeId = savedInstanceState.getInt("theme");
		if (mThemeId != 0) setTheme(mThemeId);
		
		this.alert = getIntent().getParcelableExtra("Alert");

		// The alert is selected only on first creation, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			VicMapView mapFrag = (VicMapView) getSupportFragmentManager().findFragmentById(R.id.content_map_frag);
			if (mapFrag != null && this.alert != null) {
				mapFrag.selectAlert(this.alert);
			}
		}
		
		notResume = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (notResume) {
			notResume = false;
			return;
		}

		// Both loaders are created with this activity as their listener, which matches the two
		// callbacks below.
		new GetVicFireData(this, FireGlobalData.getInstance().getFireURL());
		new GetAlertData(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent intent = new Intent(this, VicMainActivity.class);
			NavUtils.navigateUpTo(this, intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFireDataFound(ArrayList<Fire> incidents) {
		if (incidents != null) {
			VicMapView mapFrag = (VicMapView) getSupportFragmentManager().findFragmentById(R.id.content_map_frag);
			if (mapFrag != null) mapFrag.mapFires();
		}
	}

	@Override
	public void onAlertDataFound(ArrayList<Alert> alerts) {
		if (alerts != null) {
			VicMapView mapFrag = (VicMapView) getSupportFragmentManager().findFragmentById(R.id.content_map_frag);
			if (mapFrag != null) mapFrag.mapAlerts();
		}
	} 
}
