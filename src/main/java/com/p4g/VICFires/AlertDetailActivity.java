package com.p4g.VICFires;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.p4g.FiresLibrary.FireGlobalData;

/**
 * An activity representing a single Alert detail screen. It closes itself
 * when recreated while two screens are shown, as the list in
 * {@link VicMainActivity} then shows the details.
 */

public class AlertDetailActivity extends AppCompatActivity {

    /**
     * 0 means no theme was passed, so the manifest theme stays.
     */
    private int mThemeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In two-screen mode the list screen shows the details, so a recreated copy closes itself.
        if (savedInstanceState != null && FireGlobalData.twoScreens()) {
            this.finish();
        }
        Bundle savedArgs = getIntent().getExtras();
        // A theme in the intent extras wins over one from saved state.
        if (savedArgs != null ) {
            mThemeId = savedArgs.getInt("theme");
        } else if (savedInstanceState != null) {
            mThemeId = savedInstanceState.getInt("theme");
        }
        if (mThemeId != 0) {
            setTheme(mThemeId);
        }
        setContentView(R.layout.activity_alert_detail);

        // On recreation the alert is not pushed to the fragment again.
        if (savedInstanceState == null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The extras must hold the alert under the key "Alert", the value of Alert.BUNDLEKEY.
            Alert item  = (Alert) savedArgs.get("Alert");
            AlertView alertView = (AlertView) getSupportFragmentManager().findFragmentById(R.id.content_alert_frag);
            alertView.updateAlert(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button navigates back to the main activity.
            NavUtils.navigateUpTo(this, new Intent(this, VicMainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
