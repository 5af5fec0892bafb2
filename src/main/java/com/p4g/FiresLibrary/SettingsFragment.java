/*
 * Builds a settings screen whose controls read their starting values from the default
 * SharedPreferences and write every change straight back to them: the theme, the icon style and an
 * auto-refresh interval in minutes. `onCreateView` first settles `myTheme` from the host
 * activity's intent extra "Theme", falling back to the stored theme and then to dark, and paints
 * the background black or white. It then wires the three control groups in turn. The icon choice
 * is only shown when `App.AppType.appType()` is `VIC`. The host must be an `AppCompatActivity`
 * with a support action bar, whose up arrow is handled as a back press.
 */
package com.p4g.FiresLibrary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {
    /**
     * Holds the theme name that is compared against `R.string.darktheme`. Whenever an activity is
     * attached, `onCreateView` overwrites a value given to `newInstance(theme)` with the intent
     * extra, which may be null.
     */
    String myTheme;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public static SettingsFragment newInstance(String theme) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.myTheme = theme;

        return fragment;
    }

    /**
     * Casts the host to `AppCompatActivity` to set the title and show the up arrow; presses on
     * that arrow arrive in `onOptionsItemSelected` as `android.R.id.home`.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Settings");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsView = inflater.inflate(R.layout.settings, container, false);

        if (getActivity() != null) {
            // Takes precedence over any theme passed to `newInstance`; a missing extra yields null
            // and falls through to the stored preference below.
            myTheme = getActivity().getIntent().getStringExtra("Theme");
        }
        if (myTheme == null) {
            SharedPreferences prefs;
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // With no stored theme, dark is assumed.
            myTheme = prefs.getString(getString(R.string.theme), getString(R.string.darktheme));
        }

        // Only an exact match with the dark theme string gives black; any other value, such as the
        // light theme string, gives white.
        if (myTheme.contentEquals(getString(R.string.darktheme))) {
            settingsView.setBackgroundColor(0xFF000000);
        }
        else {
            settingsView.setBackgroundColor(0xFFFFFFFF);
        }

        // These helpers read `myTheme` or preferences, so they must run after `myTheme` has been
        // resolved above.
        themeGroup(settingsView);
        iconGroup(settingsView);
        refreshGroup(settingsView);

        return settingsView;
    }

    /**
     * Preselects dark or light from `myTheme` and stores the user's later choice under the
     * `R.string.theme` key.
     */
    private void themeGroup(View rootView) {
        final RadioGroup themeGroup = (RadioGroup)rootView.findViewById(R.id.togglegroup);

        if (themeGroup != null) {
            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                themeGroup.check(R.id.dark);
            }
            else {
                themeGroup.check(R.id.light);
            }
        }

        // The listener is attached after the preselection, so setting the initial state does not
        // write a preference.
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(getString(R.string.theme));
                // Any checked id other than `R.id.light` stores the dark theme.
                if (checkedId == R.id.light) {
                    editor.putString(getString(R.string.theme), getString(R.string.lighttheme));
                }
                else {
                    editor.putString(getString(R.string.theme), getString(R.string.darktheme));
                }
                // Commits synchronously but does not recolor this view; the new theme is only
                // picked up the next time a screen reads the preference.
                editor.commit();
            }
        });
    }

    /**
     * For `VIC` apps, preselects and stores the new or old icon style under `R.string.icons`,
     * defaulting to new; for every other app type it hides the icon controls instead.
     */
    private void iconGroup(View rootView) {
        final RadioGroup iconGroup = (RadioGroup)rootView.findViewById(R.id.toggleicons);
        if (App.AppType.appType() == App.AppType.VIC) {

            if (iconGroup != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                String icons = prefs.getString(getString(R.string.icons), getString(R.string.newicons));
                if (icons.contentEquals(getString(R.string.newicons))) {
                    iconGroup.check(R.id.iconnew);
                } else {
                    iconGroup.check(R.id.iconold);
                }
            }

            if (iconGroup != null) {
                // Registered after the preselection, so the initial check does not trigger a
                // write.
                iconGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        SharedPreferences prefs;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(getString(R.string.icons));
                        if (checkedId == R.id.iconnew) {
                            editor.putString(getString(R.string.icons), getString(R.string.newicons));
                        } else {
                            editor.putString(getString(R.string.icons), getString(R.string.oldicons));
                        }
                        editor.commit();
                    }
                });
            }
        }
        else {
            // Hide the icon choice
            TextView tv = (TextView)rootView.findViewById(R.id.text_icon);
            // `GONE` removes these views from the layout entirely, which leaves a gap that the
            // re-anchoring below closes.
            tv.setVisibility(View.GONE);
            iconGroup.setVisibility(View.GONE);

            // Move the refresh time heading below the theme group
            RadioGroup themeGroup = (RadioGroup)rootView.findViewById(R.id.togglegroup);
            TextView timeText = (TextView)rootView.findViewById(R.id.TimeText);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)timeText.getLayoutParams();
            // Anchors the refresh heading directly below the theme group, taking the place the
            // hidden icon controls occupied.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.togglegroup);
            timeText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows and edits the refresh interval stored as the int "RefreshTime", where 0 means no
     * refresh.
     */
    private void refreshGroup(View rootView) {
        final TextView minutes = (TextView)rootView.findViewById(R.id.Minutes);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        int refreshTime = prefs.getInt("RefreshTime", 0);
        // Worked labels: 0 gives "No refresh", 1 gives "1 minute", 5 gives "5 minutes".
        if (refreshTime == 0) {
            minutes.setText("No refresh");
        }
        else {
            if (refreshTime > 1) {
                minutes.setText(refreshTime + " minutes");
            } else {
                minutes.setText(refreshTime + " minute");
            }
        }

        final SeekBar selector = (SeekBar)rootView.findViewById(R.id.Selector);
        // The listener is set afterwards, so restoring the stored position here does not rewrite
        // the preference.
        selector.setProgress(refreshTime);

        selector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same label rules as the initial display, so progress 2 shows "2
                // minutes".
                if (progress == 0) {
                    minutes.setText("No refresh");
                }
                else {
                    if (progress > 1) {
                        minutes.setText(progress + " minutes");
                    } else {
                        minutes.setText(progress + " minute");
                    }
                }
                // `fromUser` is not checked, so every change, including each step of a drag, is
                // committed immediately.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("RefreshTime");
                editor.putInt("RefreshTime", progress);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not needed
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // This is the up arrow enabled in `onCreate`; every other item is passed to the
            // superclass.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
