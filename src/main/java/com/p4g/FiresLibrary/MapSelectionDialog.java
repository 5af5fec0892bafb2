/*
 * Shows a dialog of three radio buttons for how maps are displayed and stores the choice as an int
 * under MAPTYPE in the default shared preferences. createFilterDialog must run before any click,
 * because it sets the context and callback the shared click listener uses. It pre-checks the
 * button matching the stored value. Each click writes 1, 2 or 3 and then notifies the callback.
 */
package com.p4g.FiresLibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

public class MapSelectionDialog {
    private Context mContext;
    private MapTypeCallback mCallback;
    /**
     * Preference key for the map choice; 1 and 2 select a button, and any other stored value
     * checks "choose".
     */
    public static String MAPTYPE = "MAPTYPE";

    public void createFilterDialog(Context context, Object callback) {

        mContext = context;
        // The callback object must implement MapTypeCallback, or this cast throws
        // ClassCastException.
        mCallback = (MapTypeCallback)callback;
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.mapfilterdialog);
        dialog.setTitle("Map type required to display:");


        RadioButton in_app = (RadioButton)dialog.findViewById(R.id.in_app);
        // All three buttons share one listener, which tells them apart by view id.
        in_app.setOnClickListener(mapFilter);
        RadioButton ext_app = (RadioButton)dialog.findViewById(R.id.ext_app);
        ext_app.setOnClickListener(mapFilter);
        RadioButton choose = (RadioButton)dialog.findViewById(R.id.choose);
        choose.setOnClickListener(mapFilter);

        // Now retrieve the existing preference settings and set the values.
        // 1 = in app, 2 = external app, anything else = let the user choose.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // With nothing saved, the default 3 falls to the default branch, so "choose" starts
        // checked.
        int mapType = settings.getInt(MAPTYPE, 3);

        switch (mapType) {
            case 1:
                in_app.setChecked(true);
                break;
            case 2:
                ext_app.setChecked(true);
                break;
            default:
                choose.setChecked(true);
        }

        dialog.show();
    }

    /**
     * Created with the object but reads mContext and mCallback, which are set only in
     * createFilterDialog.
     */
    View.OnClickListener mapFilter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("DEBUG", "change map selection");

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            // Starts at 3, so the "choose" button, or any unrecognised id, stores 3.
            int mapType = 3;

            // Place the map type in the shared preferences
            int id = view.getId();
            if (id == R.id.in_app) {
                mapType = 1;
            } else if (id == R.id.ext_app) {
                mapType = 2;
            }
            editor.remove(MAPTYPE);
            editor.putInt(MAPTYPE, mapType);
            // commit writes synchronously, so the stored value is already updated when
            // onChangeMenu runs below.
            editor.commit();

            // Notify the callback that the map type changed
            mCallback.onChangeMenu();
        }
    };

    /**
     * Implemented by the object passed to createFilterDialog, to react after the map type is
     * saved.
     */
    public interface MapTypeCallback {
        public void onChangeMenu();
    }
}
