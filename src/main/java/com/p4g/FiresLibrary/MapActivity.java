/*
 * Opens the phone map screen, with an optional theme taken from the launching intent.
 */
package com.p4g.FiresLibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen map for phones: its layout holds the map fragment as R.id.content_map_frag. The
 * "theme" extra (a style id, 0 for the default) is set before the layout is made.
 */
public class MapActivity extends AppCompatActivity {
    protected int mThemeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getInt gives 0 for a missing key, so an intent without "theme" keeps the default theme.
        if (extras != null) mThemeId = extras.getInt("theme");
        if (mThemeId != 0) setTheme(mThemeId);
        setContentView(R.layout.activity_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
